/*
 * Click handler on the settings screen that ends the user session and then closes the screen.
 */
package app.ui;

import android.view.View;

import app.user.UserSession;

import com.valvavia.rocket.SettingActivity;

public class SettingClickListener implements View.OnClickListener{
    public final SettingActivity activity;
    public SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // Logging out comes before finish, so the session has ended before any screen that returns
        // to the foreground reads it.
        UserSession.InstanceHolder.instance.logOut();
        activity.finish();
    }
}
