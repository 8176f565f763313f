/*
 * Binds SuggestActivity's counter, input field and commit button, and sends debounced commit taps
 * to OnClick. unbind clears the fields and the listener, and throws if called a second time.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

public class SuggestActivity_ViewBinding implements Unbinder {
  public SuggestActivity activity;

  public View commitButtonView;

  public SuggestActivity_ViewBinding(final SuggestActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.mTextNumberView = Utils.findRequiredViewAsType(source, R.id.text_number, "field 'mTextNumberView'", TextView.class);
    activity.mEditTextView = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.commit_btn, "field 'mCommitBtn' and method 'OnClick'");
    activity.mCommitBtn = Utils.castView(view, R.id.commit_btn, "field 'mCommitBtn'", Button.class);
    // Kept so unbind can remove the click listener from this same view.
    commitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.OnClick();
      }
    });
  }

  @Override
  public void unbind() {
    SuggestActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing activity first is what makes a second unbind throw.
    this.activity = null;

    activity.mTextNumberView = null;
    activity.mEditTextView = null;
    activity.mCommitBtn = null;

    commitButtonView.setOnClickListener(null);
    commitButtonView = null;
  }
}
