/*
 * Connects PayActivity to its inflated layout, following ButterKnife's binding pattern. It copies
 * six required views into the activity's fields and wires pay_btn to OnClick through a debouncing
 * click listener. unbind reverses this. A second unbind throws, because target is cleared on the
 * first call.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayActivity_ViewBinding implements Unbinder {
  public PayActivity target;

  public View payBtnView;

  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    target.mUserPhoneView = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'mUserPhoneView'", TextView.class);
    target.mUserIdView = Utils.findRequiredViewAsType(source, R.id.user_id, "field 'mUserIdView'", TextView.class);
    target.mOutofDateView = Utils.findRequiredViewAsType(source, R.id.outof_date, "field 'mOutofDateView'", TextView.class);
    target.mUserIconView = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mUserIconView'", ImageView.class);
    target.mPayFeeView = Utils.findRequiredViewAsType(source, R.id.pay_fee, "field 'mPayFeeView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.producet_list, "field 'mRecyclerView'", RecyclerView.class);
    // The button is kept in payBtnView only so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.pay_btn, "method 'OnClick'");
    payBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick();
      }
    });
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserPhoneView = null;
    target.mUserIdView = null;
    target.mOutofDateView = null;
    target.mUserIconView = null;
    target.mPayFeeView = null;
    target.mRecyclerView = null;

    payBtnView.setOnClickListener(null);
    payBtnView = null;
  }
}
