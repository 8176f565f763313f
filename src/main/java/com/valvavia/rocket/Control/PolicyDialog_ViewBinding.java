/*
 * Fills PolicyDialog's three view fields from views found by ID under source, and unbind clears
 * them. The findRequired helpers throw when a view is missing, naming the field in the message.
 */
package com.valvavia.rocket.Control;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.R;

public class PolicyDialog_ViewBinding implements Unbinder {
  public PolicyDialog target;

  public PolicyDialog_ViewBinding(PolicyDialog target, View source) {
    this.target = target;

    target.mTextViewContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mTextViewContent'", TextView.class);
    target.mBtnAgree = Utils.findRequiredView(source, R.id.agree, "field 'mBtnAgree'");
    target.mBtnDisAgree = Utils.findRequiredView(source, R.id.disagree, "field 'mBtnDisAgree'");
  }

  @Override
  public void unbind() {
    PolicyDialog target = this.target;
    // Unbinding a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewContent = null;
    target.mBtnAgree = null;
    target.mBtnDisAgree = null;
  }
}
