package app.update;

import android.content.DialogInterface;

/**
 * Starts or resumes the download after the user confirms metered-network usage.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {

    /**
     * Update dialog that owns the confirmation dialog.
     */
    public final UpdateDialogFragment owner;

    public ConfirmClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Dismisses the confirmation dialog and continues the update flow.
     *
     * @param dialogInterface confirmation dialog interface
     * @param i clicked button identifier
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The confirmation dialog is closed first. startDownload may then install an already
        // finished APK instead of downloading.
        if (owner.dialog != null) {
            owner.dialog.dismiss();
            owner.dialog = null;
        }
        UpdateDialogFragment.startDownload(owner);
    }

}
