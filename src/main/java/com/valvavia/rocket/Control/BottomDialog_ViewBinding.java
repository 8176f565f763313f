/*
 * Unbinder for BottomDialog: the constructor keeps the target and looks up the required
 * content_text TextView in the source view, and unbind throws IllegalStateException.
 */
package com.valvavia.rocket.Control;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvavia.rocket.R;

public class BottomDialog_ViewBinding implements Unbinder {
  public BottomDialog target;

  public BottomDialog_ViewBinding(BottomDialog target, View source) {
    this.target = target;

    TextView contentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'mContentText'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
