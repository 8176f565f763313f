package app.update;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.update2.UpdateDialogListener;
import app.user.UserPrefs;

/**
 * Persists whether future version checks should be performed.
 */
public class CheckedChangeListener  implements CompoundButton.OnCheckedChangeListener {

    /**
     * Update dialog that owns the checkbox.
     */
    public final UpdateDialogFragment owner;

    public CheckedChangeListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Stores the inverse of the checkbox state as the check-version preference.
     *
     * @param compoundButton checkbox whose state changed
     * @param isChecked {@code true} when the checkbox is selected
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The preference is written only when the owner has a listener. That listener must be an
        // UpdateDialogListener, or the cast throws.
        UpdateDialogFragment.UpdateListener listener = owner.listener;
        if (listener != null) {
            UpdateDialogListener dialogListener = (UpdateDialogListener) listener;
            SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
            // Checked means "don't check again", so the stored flag is the inverse. commit()
            // writes synchronously.
            editor.putBoolean("check_version", !isChecked);
            editor.commit();
        }
    }

}
