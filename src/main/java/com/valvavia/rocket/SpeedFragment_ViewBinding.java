/*
 * Looks up SpeedFragment's four views in the inflated layout and stores them in its fields.
 * ButterKnife.bind in onCreateView creates this object and returns it as the fragment's unbinder,
 * and onDestroyView calls unbind().
 */
package com.valvavia.rocket;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

/**
 * Binds SpeedFragment's four views. unbind() nulls them, and a second call throws.
 */
public class SpeedFragment_ViewBinding implements Unbinder {
  public SpeedFragment target;

  public SpeedFragment_ViewBinding(SpeedFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the layout, naming the field in its
    // message.
    target.mWorkPage = Utils.findRequiredView(source, R.id.work_page, "field 'mWorkPage'");
    target.mNetErrPage = Utils.findRequiredView(source, R.id.net_err_page, "field 'mNetErrPage'");
    target.mSpeedView = Utils.findRequiredViewAsType(source, R.id.speed_list, "field 'mSpeedView'", RecyclerView.class);
    target.mNoGamePannel = Utils.findRequiredView(source, R.id.no_game_pannel, "field 'mNoGamePannel'");
  }

  @Override
  public void unbind() {
    SpeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated call fail at the check above.
    this.target = null;

    target.mWorkPage = null;
    target.mNetErrPage = null;
    target.mSpeedView = null;
    target.mNoGamePannel = null;
  }
}
