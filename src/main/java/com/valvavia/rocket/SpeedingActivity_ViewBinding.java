/*
 * Binds SpeedingActivity's eight views by id and sends taps on the tip text to the activity's
 * OnClick through a debouncing listener. The constructor fills every bound field. unbind clears
 * those fields and the click listener, and it may run only once, since a second call throws.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpeedingActivity_ViewBinding implements Unbinder {
  public SpeedingActivity activity;

  public View tipTextClickView;

  /**
   * findRequiredView throws when an id is missing from source, so the layout must contain all
   * eight views.
   */
  public SpeedingActivity_ViewBinding(final SpeedingActivity activity, View source) {
    this.activity = activity;

    View view;
    view = Utils.findRequiredView(source, R.id.tip_text, "field 'mTipTextView' and method 'OnClick'");
    activity.mTipTextView = Utils.castView(view, R.id.tip_text, "field 'mTipTextView'", TextView.class);
    // Kept so unbind() can remove the click listener.
    tipTextClickView = view;
    // The debouncing listener ignores repeated taps that arrive in quick succession, so a fast
    // double tap opens the guide once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.OnClick();
      }
    });
    activity.mGameIconView = Utils.findRequiredViewAsType(source, R.id.game_icon, "field 'mGameIconView'", ImageView.class);
    activity.mGameNameView = Utils.findRequiredViewAsType(source, R.id.game_name, "field 'mGameNameView'", TextView.class);
    activity.mLostPackageView = Utils.findRequiredViewAsType(source, R.id.lost_package_text, "field 'mLostPackageView'", TextView.class);
    activity.mDelayTimeView = Utils.findRequiredViewAsType(source, R.id.delay_time_text, "field 'mDelayTimeView'", TextView.class);
    activity.mStopView = Utils.findRequiredView(source, R.id.btn_stop, "field 'mStopView'");
    activity.mGameTimeView = Utils.findRequiredViewAsType(source, R.id.game_time, "field 'mGameTimeView'", TextView.class);
    activity.mBtnRunGameView = Utils.findRequiredView(source, R.id.btn_rungame, "field 'mBtnRunGameView'");
  }

  @Override
  public void unbind() {
    SpeedingActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing activity first is what makes a second unbind throw.
    this.activity = null;

    activity.mTipTextView = null;
    activity.mGameIconView = null;
    activity.mGameNameView = null;
    activity.mLostPackageView = null;
    activity.mDelayTimeView = null;
    activity.mStopView = null;
    activity.mGameTimeView = null;
    activity.mBtnRunGameView = null;

    tipTextClickView.setOnClickListener(null);
    tipTextClickView = null;
  }
}
