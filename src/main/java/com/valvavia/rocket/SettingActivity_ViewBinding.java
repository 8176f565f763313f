package com.valvavia.rocket;

import android.view.View;
import android.widget.Button;

import b.c.b_2;
import b.c.c_2;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.ArrowItem;

/**
 * Binds SettingActivity's views and routes log-out clicks to OnClick. a() undoes the binding and
 * may run only once.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  public SettingActivity target;

  public View logOutBtnView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mAboutVersion = c_2.c(source, R.id.about_version, "field 'mAboutVersion'", ArrowItem.class);
    target.mRemindVersion = c_2.c(source, R.id.remind_version, "field 'mRemindVersion'", ArrowItem.class);
    target.mChekcVersion = c_2.c(source, R.id.check_version, "field 'mChekcVersion'", ArrowItem.class);
    // The view is looked up once and used both for the field and for the click listener. It is
    // kept so a() can detach that listener.
    view = c_2.b(source, R.id.log_out_btn, "field 'mLogoutBtn' and method 'OnClick'");
    target.mLogoutBtn = c_2.a(view, R.id.log_out_btn, "field 'mLogoutBtn'", Button.class);
    logOutBtnView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void a() {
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
