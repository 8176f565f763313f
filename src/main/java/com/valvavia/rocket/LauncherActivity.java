/*
 * Start-up screen that waits for the privacy policy to be agreed and then routes on. On the first
 * start it opens the welcome screen, otherwise the main screen. onPolicyAgreed picks the route and
 * sends it as a message 50 ms later. The handler then opens the chosen activity and finishes the
 * launcher.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.user.UserPrefs;

import com.valvavia.rocket.Control.PolicyDialog;

public class LauncherActivity extends AppCompatActivity
{
    /**
     * Message 256 leads to WelcomeActivity and 257 to MainActivity, and any other code does
     * nothing. Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 257:
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                    break;

                case 256:
                    startActivity(new Intent(LauncherActivity.this, WelcomeActivity.class));
                    finish();
                    break;

            }
            return false;
        }
    });
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        // Until the privacy policy is agreed (the pref PolicyDialog writes), the consent dialog shows
        // and start-up goes on from onPolicyAgreed.
        if (!UserPrefs.InstanceHolder.instance.prefs.getBoolean("privality_policy", false)) {
            new PolicyDialog(this, new LauncherPolicyListener(this)).show();
            return;
        }
        onPolicyAgreed();
    }

    public void onPolicyAgreed()
    {
        SharedPreferences prefs = UserPrefs.InstanceHolder.instance.prefs;
        // first_start defaults to true, so with no stored value the welcome route is taken; this
        // class never writes that key.
        if (prefs.getBoolean("first_start", true))
            handler.sendEmptyMessageDelayed(256, 50);
        else
            handler.sendEmptyMessageDelayed(257, 50);
        
    }

    /**
     * Hands PolicyDialog's answer back to the launcher.
     */
    public static class LauncherPolicyListener implements PolicyDialog.PolicyListener
    {
        /**
         * Holds the activity for as long as the dialog keeps this listener.
         */
        public LauncherActivity activity;

        public LauncherPolicyListener(LauncherActivity activity)
        {
            this.activity = activity;
        }
    }
}
