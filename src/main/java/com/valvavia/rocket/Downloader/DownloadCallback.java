/*
 * Callback contract through which a download worker reports a task's start, pause, progress,
 * completion and failure.
 */
package com.valvavia.rocket.Downloader;

public interface DownloadCallback {
    public void onStart(TaskInfo info);
    public void onPause(TaskInfo info);
    public void onComplete(TaskInfo info);
    public void onProgress(TaskInfo info);
    public void onFailure(TaskInfo info,String sError);
}
