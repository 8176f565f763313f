/*
 * Mirrors Activity.onActivityResult, with the receiving activity added first so an implementer can
 * act on it.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Gets the result of an activity started for the VPN (the consent screen), from the activity that
 * started it.
 */
public interface VpnCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
