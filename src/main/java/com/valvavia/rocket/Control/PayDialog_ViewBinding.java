/*
 * Binds a PayDialog to its inflated view tree. The constructor looks up three text views and a
 * RecyclerView by id and stores them in the dialog's fields, and it routes clicks on the close and
 * pay buttons to the dialog's OnClick. The button views are kept here so that unbind can detach
 * their listeners and clear every reference it set.
 */
package com.valvavia.rocket.Control;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvavia.rocket.R;

public class PayDialog_ViewBinding implements Unbinder {
  public PayDialog target;

  public View closeButton;

  public View payButton;

  public PayDialog_ViewBinding(PayDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted string names the field in that error.
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.pay_description, "field 'mDescriptionView'", TextView.class);
    target.mPayPriceView = Utils.findRequiredViewAsType(source, R.id.pay_price, "field 'mPayPriceView'", TextView.class);
    target.mPayFeeView = Utils.findRequiredViewAsType(source, R.id.pay_fee, "field 'mPayFeeView'", TextView.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.pay_way_list, "field 'mRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'OnClick'");
    closeButton = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // debounced, so a quick double tap on either button reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_btn, "method 'OnClick'");
    payButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PayDialog target = this.target;
    // Unbind may run only once, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescriptionView = null;
    target.mPayPriceView = null;
    target.mPayFeeView = null;
    target.mRecycleView = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
    payButton.setOnClickListener(null);
    payButton = null;
  }
}
