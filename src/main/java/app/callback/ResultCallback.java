/*
 * Three outcomes, each its own method. Differs from app.core.base.ui.ResultCallback, which
 * AppHelpers uses, by naming onException instead of onError.
 */
package app.callback;

/**
 * The outcome of one server answer: code 0, another code with its message, or an answer that
 * could not be read.
 */
public interface ResultCallback {
    void onSuccess();

    void onFailure(String message);

    void onException(String message);
}
