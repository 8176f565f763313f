/*
 * Stand-in for the HTTP library's result callback (see app.net.NetClient).
 */
package app.net.http.callback;

/**
 * Told how a request goes; each method does nothing unless overridden. Called on the pool thread.
 */
public abstract class ResponseCallback<T> {
    /**
     * total is -1 when the server sends no length.
     */
    public void onLoading(long total, long current) {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(String error) {
    }
}
