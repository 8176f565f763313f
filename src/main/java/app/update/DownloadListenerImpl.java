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

}
