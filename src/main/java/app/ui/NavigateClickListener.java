/*
 * Click handler that optionally opens another activity and optionally finishes the current one, in
 * that order.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.valvavia.rocket.SpeedingActivity;

public class NavigateClickListener implements View.OnClickListener {
    public final SpeedingActivity activity;
    public final Class targetClass;
    public final boolean finishAfterClick;
    public NavigateClickListener(SpeedingActivity activity, Class targetClass, boolean finishAfterClick) {
        this.activity = activity;
        this.targetClass = targetClass;
        this.finishAfterClick = finishAfterClick;
    }
    @Override
    public void onClick(View view) {
        // A null target makes the listener only finish the activity, or do nothing at all when
        // finishAfterClick is false.
        if (targetClass != null) {
            activity.startActivity(new Intent(activity, targetClass));
        }
        if (finishAfterClick) {
            activity.finish();
        }
    }
}
