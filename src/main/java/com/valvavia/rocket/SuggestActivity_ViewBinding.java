package com.valvavia.rocket;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import b.c.b_2;
import b.c.c_2;

import butterknife.Unbinder;

/**
 * Binds the three views. commit_btn is also wired to the activity's OnClick.
 */
public class SuggestActivity_ViewBinding implements Unbinder {
  public SuggestActivity activity;

  public View commitButtonView;

  public SuggestActivity_ViewBinding(final SuggestActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.mTextNumberView = c_2.c(source, R.id.text_number, "field 'mTextNumberView'", TextView.class);
    activity.mEditTextView = c_2.c(source, R.id.edit_text, "field 'mEditTextView'", EditText.class);
    view = c_2.b(source, R.id.commit_btn, "field 'mCommitBtn' and method 'OnClick'");
    activity.mCommitBtn = c_2.a(view, R.id.commit_btn, "field 'mCommitBtn'", Button.class);
    commitButtonView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        activity.OnClick();
      }
    });
  }

  @Override
  public void a() {
    SuggestActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mTextNumberView = null;
    activity.mEditTextView = null;
    activity.mCommitBtn = null;

    commitButtonView.setOnClickListener(null);
    commitButtonView = null;
  }
}
