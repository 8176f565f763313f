/*
 * The constructor reads RequestClient.getIp() once, so a request built before a setDebug switch
 * keeps its old address.
 */
package com.valvavia.analytics.android.sdk.request;

import com.valvavia.analytics.android.sdk.net.RequestClient;

/**
 * One post of an analytics body to the server chosen by RequestClient.getIp().
 */
public class PostRequest {
    public String url;
    public String data;
    public HttpResponseHandler<ValvaviaResponse> handler;

    public PostRequest(String data, HttpResponseHandler<ValvaviaResponse> handler) {
        this.url = RequestClient.getIp();
        this.data = data;
        this.handler = handler;
    }

    public String getUrl() {
        return url;
    }
}
