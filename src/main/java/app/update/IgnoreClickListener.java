package app.update;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.base.BaseActivity;
import app.core.BaseApplication;

/**
 * Persists the dialog title as the ignored version and dismisses the update dialog.
 */
public class IgnoreClickListener implements View.OnClickListener {

    /**
     * Update dialog that owns the ignore action.
     */
    public final UpdateDialogFragment owner;

    public IgnoreClickListener(UpdateDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Sends the badge broadcast, stores the ignored version and closes the dialog.
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // Sends the broadcast before anything else, then stores the title under the key that
        // getIgnoreVersion reads.
        Intent intent = new Intent("com.exampleapp.pan.ACTION_MYFRAGMENT_BADGE_TAG");
        BaseApplication.instance.sendBroadcast(intent);
        SharedPreferences sharedPreferences = BaseApplication.instance.getSharedPreferences("valvavia_cookie", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COOKIE_IGNORE_VERSION_PAN", owner.title);
        // commit() finishes the write before the dialog is dismissed.
        editor.commit();
        owner.dismissAllowingStateLoss();
        // The delayed message is sent only to a BaseActivity host, 500 ms after the dismiss.
        if (owner.getActivity() instanceof BaseActivity) {
            ((BaseActivity)owner.getActivity()).getHandler().sendEmptyMessageDelayed(287445282, 500L);
        }
    }

}
