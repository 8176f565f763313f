/*
 * Callback interface with three outcomes; only the two failing outcomes carry a message text.
 */
package app.callback;

/**
 * Outcome of MainActivity's periodic login check: rejected (with the server's message), failed to
 * read, or passed.
 */
public interface AuthCheckCallback {
    void onAuthFailed(String errmsg);

    void onException(String errmsg);

    void onAuthPassed();
}
