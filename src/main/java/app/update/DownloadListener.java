/*
 * Reports progress as an int percent, then completion or a failure text.
 */
package app.update;

/**
 * Hears how the update download goes. Called on the download thread.
 */
public interface DownloadListener {
    void onProgress(int percent);

    void onComplete();

    void onFailure(String error);
}
