/*
 * Driven by AppHelpers.readAuthInfo: onFailure when result is false, onError on any read
 * exception, otherwise onSuccess.
 */
package app.core.base.ui;

/**
 * Outcome of a parsed server answer: success, the server's own refusal (onFailure with its
 * message) or an answer that could not be read (onError with the reason).
 */
public interface ResultCallback {
    void onSuccess();

    void onError(String message);

    void onFailure(String message);
}
