package app.update;

/**
 * Download listener bound to the update dialog.
 */
public class DownloadListenerImpl implements DownloadListener {

    /**
     * Update dialog that owns the download progress UI.
     */
    public final UpdateDialogFragment owner;

    /**
     * Lets download callbacks and LowStorageToastRunnable reach the dialog's views.
     */
    public DownloadListenerImpl(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int percent) {
        owner.progress = percent;
        owner.progressHandler.obtainMessage(1, percent, 0).sendToTarget();
    }

    /**
     * The APK is in place: startDownload now finds it done and opens the installer.
     */
    @Override
    public void onComplete() {
        owner.progressHandler.post(new Runnable() {
            @Override
            public void run() {
                UpdateDialogFragment.startDownload(owner);
            }
        });
    }

    /**
     * Back to the update buttons, so the user may try again.
     */
    @Override
    public void onFailure(String error) {
        owner.progressHandler.sendEmptyMessage(2);
    }

}
