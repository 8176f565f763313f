package app.update;

import android.view.View;

/**
 * Toggles the ignore checkbox of the update dialog.
 */
public class IgnoreCheckClickListener implements View.OnClickListener {

    /**
     * Update dialog that owns the checkbox.
     */
    public final UpdateDialogFragment owner;

    public IgnoreCheckClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Toggles the ignore checkbox state.
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // setChecked notifies the checkbox's change listener, such as CheckedChangeListener, only
        // when the state actually flips.
        owner.ignoreCheckBox.setChecked(!owner.ignoreCheckBox.isChecked());
    }

}
