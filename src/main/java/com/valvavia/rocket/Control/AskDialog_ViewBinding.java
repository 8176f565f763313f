/*
 * Wires an AskDialog to the views of its layout in the ButterKnife style: the constructor looks up
 * each view, assigns it to the dialog's fields and attaches listeners, and unbind undoes all of it
 * once. Both buttons send debounced clicks to the dialog's OnClick, and the checkbox stores the
 * show_guide preference through UserPrefs. The views that carry listeners are also kept here, so
 * unbind can detach those listeners after the dialog's fields are cleared.
 */
package com.valvavia.rocket.Control;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.user.UserPrefs;

import com.valvavia.rocket.R;

public class AskDialog_ViewBinding implements Unbinder {
  public AskDialog target;

  /**
   * Kept with negativeView and checkboxView so unbind can remove the listeners attached in the
   * constructor.
   */
  public View positiveView;

  public View negativeView;

  public View checkboxView;

  public AskDialog_ViewBinding(final AskDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent from the source view and
    // uses the description string in that message.
    view = Utils.findRequiredView(source, R.id.positive_btn, "field 'mPositiveBtn' and method 'OnClick'");
    target.mPositiveBtn = Utils.castView(view, R.id.positive_btn, "field 'mPositiveBtn'", TextView.class);
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.negative_btn, "field 'mNegativeBtn' and method 'OnClick'");
    target.mNegativeBtn = Utils.castView(view, R.id.negative_btn, "field 'mNegativeBtn'", TextView.class);
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    // Unlike the other views, content_text is found with plain findViewById, so a layout without
    // it leaves mContentText null instead of failing.
    target.mContentText = Utils.castView(source.findViewById(R.id.content_text), R.id.content_text, "field 'mContentText'", TextView.class);
    target.mContentTitle = Utils.findRequiredViewAsType(source, R.id.content_title, "field 'mContentTitle'", TextView.class);
    target.mCheckboxPannel = Utils.findRequiredView(source, R.id.checkbox_pannel, "field 'mCheckboxPannel'");
    // target.callback is read each time the box changes rather than at binding, so a callback set
    // later still turns the save on.
    view = Utils.findRequiredView(source, R.id.checkbox_control, "field 'mCheckboxControl' and method 'onCheckedChanged'");
    target.mCheckboxControl = Utils.castView(view, R.id.checkbox_control, "field 'mCheckboxControl'", CheckBox.class);
    checkboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton guideBox, boolean guideBoxChecked) {
        // 勾选后不再显示引导
        if (target.callback != null) {
          // The state is saved only when a callback is set. Checked stores show_guide false,
          // unchecked stores true. commit writes synchronously.
          SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
          editor.putBoolean("show_guide", !guideBoxChecked);
          editor.commit();
        }
      }
    });
    target.mContentPannel = Utils.findRequiredView(source, R.id.content_pannel, "field 'mContentPannel'");
    target.mSeplineView = Utils.findRequiredView(source, R.id.sep_line, "field 'mSeplineView'");
    target.mvSeplineView = Utils.findRequiredView(source, R.id.vsep_line, "field 'mvSeplineView'");
  }

  @Override
  public void unbind() {
    AskDialog target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPositiveBtn = null;
    target.mNegativeBtn = null;
    target.mContentText = null;
    target.mContentTitle = null;
    target.mCheckboxPannel = null;
    target.mCheckboxControl = null;
    target.mContentPannel = null;
    target.mSeplineView = null;
    target.mvSeplineView = null;

    positiveView.setOnClickListener(null);
    positiveView = null;
    negativeView.setOnClickListener(null);
    negativeView = null;
    ((CompoundButton) checkboxView).setOnCheckedChangeListener(null);
    checkboxView = null;
  }
}
