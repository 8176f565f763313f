package com.valvavia.rocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import b.c.b_2;
import b.c.c_2;

import butterknife.Unbinder;

/**
 * Looks up each view by id. tip_text is also wired to the activity's OnClick, which shows the
 * guide dialog.
 */
public class SpeedingActivity_ViewBinding implements Unbinder {
  public SpeedingActivity activity;

  public View tipTextClickView;

  public SpeedingActivity_ViewBinding(final SpeedingActivity activity, View source) {
    this.activity = activity;

    View view;
    view = c_2.b(source, R.id.tip_text, "field 'mTipTextView' and method 'OnClick'");
    activity.mTipTextView = c_2.a(view, R.id.tip_text, "field 'mTipTextView'", TextView.class);
    // Kept so a() can remove the click listener.
    tipTextClickView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        activity.OnClick();
      }
    });
    activity.mGameIconView = c_2.c(source, R.id.game_icon, "field 'mGameIconView'", ImageView.class);
    activity.mGameNameView = c_2.c(source, R.id.game_name, "field 'mGameNameView'", TextView.class);
    activity.mLostPackageView = c_2.c(source, R.id.lost_package_text, "field 'mLostPackageView'", TextView.class);
    activity.mDelayTimeView = c_2.c(source, R.id.delay_time_text, "field 'mDelayTimeView'", TextView.class);
    activity.mStopView = c_2.b(source, R.id.btn_stop, "field 'mStopView'");
    activity.mGameTimeView = c_2.c(source, R.id.game_time, "field 'mGameTimeView'", TextView.class);
    activity.mBtnRunGameView = c_2.b(source, R.id.btn_rungame, "field 'mBtnRunGameView'");
  }

  /**
   * Clears the activity reference first, so a second call throws instead of unbinding twice.
   */
  @Override
  public void a() {
    SpeedingActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mTipTextView = null;
    activity.mGameIconView = null;
    activity.mGameNameView = null;
    activity.mLostPackageView = null;
    activity.mDelayTimeView = null;
    activity.mStopView = null;
    activity.mGameTimeView = null;
    activity.mBtnRunGameView = null;

    // Removing the listener drops its reference to the activity.
    tipTextClickView.setOnClickListener(null);
    tipTextClickView = null;
  }
}
