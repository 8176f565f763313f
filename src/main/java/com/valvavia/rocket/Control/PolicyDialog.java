/*
 * A consent dialog whose message has two clickable ranges that open WebActivity with a page
 * address in the "url" extra. Agreeing saves the "privality_policy" flag in UserPrefs, then, when
 * a listener is present, runs RocketApp.initAfterPolicy and notifies the launcher activity.
 * Disagreeing finishes that activity and exits the process. Both handlers cast the listener to
 * LauncherActivity.LauncherPolicyListener. With a null listener, either button only dismisses the
 * dialog, after agree has saved the flag.
 */
package com.valvavia.rocket.Control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.user.UserPrefs;

import com.valvavia.rocket.LauncherActivity;
import com.valvavia.rocket.R;
import com.valvavia.rocket.RocketApp;
import com.valvavia.rocket.WebActivity;

public class PolicyDialog extends Dialog {
    public interface PolicyListener {
    }
    public PolicyListener listener;
    @BindView(R.id.content)
    public TextView mTextViewContent;

    @BindView(R.id.agree)
    public View mBtnAgree;
    @BindView(R.id.disagree)
    public View mBtnDisAgree;

    public PolicyDialog(Context context, PolicyListener listener) {
        super(context, R.style.AskDialog);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_dialog);
        ButterKnife.bind(this);

        // The span ranges below are character offsets into this literal, so any change to the text
        // means recomputing them.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("我们将通过《软件许可使用协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您享受的相关权利。");
        ClickableSpan clickUse = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://client-box.example/v4/mobile/mobile.html");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link style with a fixed color and no underline.
                ds.setColor(Color.parseColor("#da9500"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://client-box.example/v4/mobile/index.html");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#da9500"));
                ds.setUnderlineText(false);
            }
        };
        spanBuilder.setSpan(clickUse, 5, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "《软件许可使用协议》"
        spanBuilder.setSpan(clickPrivacy, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // "《隐私政策》"

        // Without a LinkMovementMethod the ClickableSpans draw but never receive taps.
        mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewContent.setText(spanBuilder);
        mBtnAgree.setOnClickListener(view -> {
            PolicyDialog.this.dismiss();
            // commit writes synchronously, so the flag is stored before the init and the activity
            // callback run.
            SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
            editor.putBoolean("privality_policy", true);
            editor.commit();
            if(PolicyDialog.this.listener != null) {
                RocketApp.initAfterPolicy();
                ((LauncherActivity.LauncherPolicyListener)this.listener).activity.onPolicyAgreed();
            }
        });
        mBtnDisAgree.setOnClickListener(view -> {
            PolicyDialog.this.dismiss();
            if(PolicyDialog.this.listener != null) {
                ((LauncherActivity.LauncherPolicyListener) this.listener).activity.finish();
                // Ends the whole process after the activity is finished, so no further app code
                // runs.
                System.exit(0);
            }
        });
    }
}
