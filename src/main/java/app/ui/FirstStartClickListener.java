/*
 * Click handler for the welcome pager's start button: it saves first_start as false, opens
 * MainActivity and closes the welcome activity.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.user.UserPrefs;

import com.valvavia.rocket.MainActivity;
import com.valvavia.rocket.WelcomeActivity;

public class FirstStartClickListener implements View.OnClickListener {

    public final WelcomeActivity.PagerItemListener welcomeActivity;
    public FirstStartClickListener(WelcomeActivity.PagerItemListener welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
        editor.putBoolean("first_start", false);
        // commit() writes synchronously, so the flag is on disk before MainActivity starts and
        // reads it.
        editor.commit();
        Intent intent = new Intent(welcomeActivity.activity, MainActivity.class);
        welcomeActivity.activity.startActivity(intent);
        // Finishing the welcome activity keeps Back from returning to it.
        welcomeActivity.activity.finish();
    }
}
