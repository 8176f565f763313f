/*
 * HTTPServer.post builds it only after a 200 answer, with the body read as UTF-8.
 */
package com.valvavia.analytics.android.sdk.request;

/**
 * The analytics server's answer: HTTP status and body.
 */
public class ValvaviaResponse {
    public int code;
    public String body;

    public ValvaviaResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
