/*
 * Click handler that finishes the given activity when it was built with finishAfterClick true and
 * does nothing otherwise.
 */
package app.ui;

import android.view.View;

import com.valvavia.rocket.SpeedingActivity;

public class FinishClickListener implements View.OnClickListener {
    public final SpeedingActivity activity;
    public final boolean finishAfterClick;
    public FinishClickListener(SpeedingActivity activity,boolean finishAfterClick) {
        this.activity = activity;
        this.finishAfterClick = finishAfterClick;
    }
    @Override
    public void onClick(View v) {
        // With false the listener does nothing, so the click has no effect.
        if (finishAfterClick) {
            activity.finish();
        }
    }
}
