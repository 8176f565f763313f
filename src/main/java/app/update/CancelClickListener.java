package app.update;

import android.content.DialogInterface;

/**
 * Dismisses the confirmation dialog for metered-network downloads.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Update dialog that owns the confirmation dialog.
     */
    public final UpdateDialogFragment owner;

    public CancelClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Closes the confirmation dialog without starting a download.
     *
     * @param dialogInterface confirmation dialog interface
     * @param i clicked button identifier
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The null check makes a repeated callback a no-op. Clearing the field lets the next click
        // build a fresh dialog.
        if (owner.dialog != null) {
            owner.dialog.dismiss();
            owner.dialog = null;
        }
    }

}
