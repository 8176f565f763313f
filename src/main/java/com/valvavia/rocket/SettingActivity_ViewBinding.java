package com.valvavia.rocket;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.ArrowItem;

/**
 * Binds SettingActivity's views and routes log-out clicks to OnClick. unbind() undoes the binding and
 * may run only once.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  public SettingActivity target;

  public View logOutBtnView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mAboutVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'mAboutVersion'", ArrowItem.class);
    target.mRemindVersion = Utils.findRequiredViewAsType(source, R.id.remind_version, "field 'mRemindVersion'", ArrowItem.class);
    target.mChekcVersion = Utils.findRequiredViewAsType(source, R.id.check_version, "field 'mChekcVersion'", ArrowItem.class);
    // The view is looked up once and used both for the field and for the click listener. It is
    // kept so unbind() can detach that listener.
    view = Utils.findRequiredView(source, R.id.log_out_btn, "field 'mLogoutBtn' and method 'OnClick'");
    target.mLogoutBtn = Utils.castView(view, R.id.log_out_btn, "field 'mLogoutBtn'", Button.class);
    logOutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAboutVersion = null;
    target.mRemindVersion = null;
    target.mChekcVersion = null;
    target.mLogoutBtn = null;

    // Detaching the listener drops the view's reference to the activity.
    logOutBtnView.setOnClickListener(null);
    logOutBtnView = null;
  }
}
