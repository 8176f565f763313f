/*
 * Handles the reply to a suggestion submit: it closes the loading dialog, then either finishes the
 * screen with a success toast or stays and shows the failure text.
 */
package app.ui;

import android.widget.Toast;

import app.http.request.RequestCallback;

import com.valvavia.rocket.SuggestActivity;

import java.util.Map;

public class SuggestResultCallback implements RequestCallback {

    public final SuggestActivity activity;
    public SuggestResultCallback(SuggestActivity activity) {
            this.activity = activity;
    }

    @Override
    public void deliver(String s,  Map<String, Object> stringObjectMap) {
        // Checking isShowing first leaves an already dismissed dialog alone.
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        try {
            Toast toast;
            // Only the exact reply "ERROR_PUT_SUCCESS" counts as success; any other string is
            // shown after the failure prefix.
            if (s.equals("ERROR_PUT_SUCCESS")) {
                activity.finish();
                toast = Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(activity, "提交失败:" + s, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception ex) {
            // A null reply throws on equals and ends up here, shown as a failure toast with the
            // exception's message.
            Toast toast = Toast.makeText(activity, "提交失败:" + ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
