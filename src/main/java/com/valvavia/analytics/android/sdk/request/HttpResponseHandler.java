/*
 * Two outcomes: the parsed response, or the exception that ended the post.
 */
package com.valvavia.analytics.android.sdk.request;

/**
 * Told how a post ended, on the SDK's sending thread.
 */
public interface HttpResponseHandler<T> {
    void onSuccess(T response);

    void onFailure(Exception e);
}
