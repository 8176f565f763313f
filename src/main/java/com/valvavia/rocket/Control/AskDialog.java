/*
 * A themed confirmation dialog whose text, colors and visibility live in public fields that the
 * caller sets, usually before the dialog is shown. Each setter stores its value and, once onCreate
 * has bound the views, also applies it at once. Before that point, onCreate reads the stored
 * fields instead. Either button runs its listener, if one is set, and then dismisses the dialog.
 * The guide flag, given at construction, picks which of two layouts is inflated.
 */
package com.valvavia.rocket.Control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvavia.rocket.R;

public class AskDialog extends Dialog {
    public String content;
    public Integer contentColor;
    public String positiveText;
    public Integer positiveTextColor;
    public String negativeText;
    /**
     * Both panelBackground and separatorColor are resource IDs passed to setBackgroundResource in
     * onCreate. No setter reapplies them, so changing them after the dialog is created has no
     * visible effect.
     */
    public int panelBackground = R.drawable.shape_dialog_rounder;
    /**
     * Defaults to empty rather than null because onCreate calls title.isEmpty(). An empty title
     * hides the title view.
     */
    public String title = "";
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public boolean checkboxVisible = false;
    public int separatorColor = R.color.white_gray;
    public boolean negativeVisible = true;
    /**
     * When true, onCreate inflates ask_dialog_guide instead of ask_dialog.
     */
    public boolean guideMode = false;

    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public AskDialogCallback callback;

    @BindView(R.id.content_pannel)
    public View mContentPannel;
    @BindView(R.id.content_title)
    public TextView mContentTitle;
    @BindView(R.id.content_text)
    public TextView mContentText;
    @BindView(R.id.sep_line)
    public View mSeplineView;
    @BindView(R.id.vsep_line)
    public View  mvSeplineView;
    @BindView(R.id.checkbox_control)
    public CheckBox mCheckboxControl;
    @BindView(R.id.checkbox_pannel)
    public View mCheckboxPannel;
    @BindView(R.id.negative_btn)
    public TextView mNegativeBtn;
    @BindView(R.id.positive_btn)
    public TextView mPositiveBtn;

    public interface AskDialogCallback {
    }

    public AskDialog(Context context) {
        super(context, R.style.AskDialog);
    }
    public AskDialog(Context context, boolean guide) {
        super(context, R.style.AskDialog);
        guideMode = guide;
    }

    /**
     * Both buttons are routed here. The listener runs before dismiss, so it can still read dialog
     * state such as mCheckboxControl. With a null listener the click only dismisses.
     */
    @OnClick({R.id.negative_btn, R.id.positive_btn})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.positive_btn:
                if(positiveListener != null) {
                    positiveListener.onClick(v);
                }
                break;
            case R.id.negative_btn:
                if(negativeListener != null) {
                    negativeListener.onClick(v);
                }
                break;
        }
        dismiss();
    }

    /**
     * The color is a color value for setTextColor, not a resource ID. Empty or null text leaves
     * the view's current text in place instead of clearing it.
     */
    public void setContent(String text, Integer color) {
        content = text;
        contentColor = color;
        if(mContentText != null) {  // show of dialog is earlier than set content.
            if(!TextUtils.isEmpty(content)) {
                mContentText.setText(content);
            }
            if(contentColor != null) {
                mContentText.setTextColor(contentColor);
            }
        }
    }

    /**
     * Unlike setContent, the text is applied even when it is null or empty.
     */
    public void setPositiveButton(String text, Integer color) {
        positiveText = text;
        positiveTextColor = color;
        if(mPositiveBtn != null) {
            mPositiveBtn.setText(positiveText);
            if(positiveTextColor != null) {
                mPositiveBtn.setTextColor(positiveTextColor);
            }
        }
    }

    /**
     * The title must be non-null, because isEmpty is called on it here and again in onCreate.
     */
    public void setTitle(String title) {
        this.title = title;
        if(mContentTitle != null) {
            mContentTitle.setText(title);
            mContentTitle.setVisibility(!this.title.isEmpty()?View.VISIBLE:View.GONE);
        }
    }

    public void setNegativeVisible(boolean visible) {
        negativeVisible = visible;
        if(mNegativeBtn != null) {
            mNegativeBtn.setVisibility(negativeVisible?View.VISIBLE:View.GONE);
            // The vertical separator is hidden together with the negative button, so a lone
            // positive button shows no dangling divider.
            mvSeplineView.setVisibility(negativeVisible?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the view IDs in
        // this content.
        setContentView(guideMode?R.layout.ask_dialog_guide: R.layout.ask_dialog);
        ButterKnife.bind(this);
        if(mContentText != null) {
            if (!TextUtils.isEmpty(content)) {
                mContentText.setText(content);
            }
            if (contentColor != null) {
                mContentText.setTextColor(contentColor);
            }
        }
        mPositiveBtn.setText(positiveText);
        if(positiveTextColor != null) {
            mPositiveBtn.setTextColor(positiveTextColor);
        }
        // negativeText has no setter, so it takes effect only if it is assigned before onCreate.
        mNegativeBtn.setText(negativeText);
        mContentTitle.setText(title);
        mContentTitle.setVisibility(!title.isEmpty()?View.VISIBLE:View.GONE);
        mCheckboxPannel.setVisibility(checkboxVisible?View.VISIBLE:View.GONE);
        mNegativeBtn.setVisibility(negativeVisible?View.VISIBLE:View.GONE);
        mvSeplineView.setVisibility(negativeVisible?View.VISIBLE:View.GONE);
        mContentPannel.setBackgroundResource(panelBackground);
        mSeplineView.setBackgroundResource(separatorColor);
        // Taps anywhere on the checkbox panel toggle the box, which gives a larger touch area than
        // the box alone.
        mCheckboxPannel.setOnClickListener((v)-> {
            mCheckboxControl.setChecked(!mCheckboxControl.isChecked());
        });
    }
}
