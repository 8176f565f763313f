/*
 * Connects LoginActivity to its layout. The constructor finds each required view in the source
 * view, casts it into the activity's fields, and wires click and checked-change listeners that
 * call back into the activity; unbind reverses all of it. The four View fields keep the views that
 * have listeners, so unbind can detach those listeners after the activity fields are nulled.
 * unbind may run only once, and a second call throws IllegalStateException.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

public class LoginActivity_ViewBinding implements Unbinder {
    public LoginActivity target;
    public View agreeProtoView;
    public View loginButtonView;
    public View authCodeButtonView;
    public View agreeCheckView;

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;
        // findRequiredView fails with a message naming the field and method when the id is missing
        // from the bound layout, so every id here must exist there.
        View view = Utils.findRequiredView(source, R.id.text_agree_proto, "field 'mAgreeText' and method 'onClick'");
        target.mAgreeText = Utils.castView(view, R.id.text_agree_proto, "field 'mAgreeText'", TextView.class);
        this.agreeProtoView = view;
        // The debouncing listener collapses rapid repeated taps; all three clickable views share
        // target.onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mUserPhone = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'mUserPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClick'");
        target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
        this.loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.get_user_authcode, "field 'mBtnGetAuthcode' and method 'onClick'");
        target.mBtnGetAuthcode = Utils.castView(view, R.id.get_user_authcode, "field 'mBtnGetAuthcode'", TextView.class);
        this.authCodeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mUserAuthcode = Utils.findRequiredViewAsType(source, R.id.user_authcode, "field 'mUserAuthcode'", EditText.class);
        target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.error_tip, "field 'mErrorTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.checkbox_agree, "field 'mAgerrCheck' and method 'OnCheckedChanged'");
        target.mAgerrCheck = Utils.castView(view, R.id.checkbox_agree, "field 'mAgerrCheck'", CheckBox.class);
        // The checkbox is kept as a plain View and cast back to CompoundButton both here and in
        // unbind.
        this.agreeCheckView = view;
        ((CompoundButton)view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            // Both arguments are ignored; OnCheckedChanged rereads the checkbox state itself.
            @Override
            public void onCheckedChanged(CompoundButton agreeBox, boolean agreeChecked) {
                target.OnCheckedChanged();
            }

        });
    }

    @Override
    public void unbind(){
        LoginActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so the guard above trips on any later call.
        this.target = null;
        target.mAgreeText = null;
        target.mUserPhone = null;
        target.mBtnLogin = null;
        target.mBtnGetAuthcode = null;
        target.mUserAuthcode = null;
        target.mErrorTip = null;
        target.mAgerrCheck = null;
        // Listeners are removed through the saved views because the activity's fields are already
        // null at this point.
        agreeProtoView.setOnClickListener(null);
        agreeProtoView = null;
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        authCodeButtonView.setOnClickListener(null);
        authCodeButtonView = null;
        ((CompoundButton)agreeCheckView).setOnCheckedChangeListener(null);
        agreeCheckView = null;
    }

}
