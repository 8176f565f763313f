/*
 * Each callback receives the task itself, so listeners read state, sizes and errorMessage from it.
 * onFailed adds a reason.
 */
package app.download;

/**
 * What a Downloader reports about its task; TaskManager implements it.
 */
public interface DownloadListener {
    void onStart(NodeTestResult task);

    void onProgress(NodeTestResult task);

    void onPause(NodeTestResult task);

    void onComplete(NodeTestResult task);

    void onFailed(NodeTestResult task, String reason);
}
