/*
 * Finishes the activity held by a title bar when the listened view is clicked; a context that is
 * not an Activity fails the cast, which is caught and logged.
 */
package app.widget;

import android.app.Activity;
import android.view.View;

import com.valvavia.rocket.Control.TitleBar;

public class TitleBarBackListener implements View.OnClickListener {
    public final TitleBar titleBar;

    public TitleBarBackListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        try {
            ((Activity) this.titleBar.context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
