/*
 * Connects UserFragment to its inflated layout. The constructor finds each required view by id,
 * stores it in the fragment's public fields, and gives three of those views a debounced click
 * listener that forwards to UserFragment.onClick. unbind undoes all of this once: it nulls the
 * fields and removes the listeners.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.ArrowItem;

public class UserFragment_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null to detect that it was already
     * called.
     */
    public UserFragment target;
    /**
     * The three clickable views are also kept here so unbind can detach their listeners;
     * user_pannel has no field in the fragment at all.
     */
    public View vipBtnPannelView;
    public View nromalBtnPannelView;
    public View userPannelView;

    public UserFragment_ViewBinding(final UserFragment target, View view) {
        this.target = target;
        // If an id is missing from the layout, the description string names the field or method in
        // the exception ButterKnife throws, and the type argument checks the view's class.
        target.mArrowItemGfWechar = Utils.findRequiredViewAsType(view, R.id.gf_wchart, "field 'mArrowItemGfWechar'", ArrowItem.class);
        target.mArrowItemHelp = Utils.findRequiredViewAsType(view, R.id.help, "field 'mArrowItemHelp'", ArrowItem.class);
        target.mArrowItemSetting = Utils.findRequiredViewAsType(view, R.id.setting, "field 'mArrowItemSetting'", ArrowItem.class);
        target.mLoginInfoPannel = Utils.findRequiredView(view, R.id.login_info_pannel, "field 'mLoginInfoPannel'");
        target.mUnLoginInfoPannel = Utils.findRequiredView(view, R.id.unlogin_info_pannel, "field 'mUnLoginInfoPannel'");
        target.mUserPhone = Utils.findRequiredViewAsType(view, R.id.user_phone, "field 'mUserPhone'", TextView.class);
        target.mUserId = Utils.findRequiredViewAsType(view, R.id.user_id, "field 'mUserId'", TextView.class);
        target.mUserIcon = Utils.findRequiredViewAsType(view, R.id.user_icon, "field 'mUserIcon'", ImageView.class);
        target.mVipDateTextView = Utils.findRequiredViewAsType(view, R.id.vip_date_text, "field 'mVipDateTextView'", TextView.class);
        View vipBtnPannel = Utils.findRequiredView(view, R.id.vip_btn_pannel, "field 'mVipBtnPannelView' and method 'onClick'");
        target.mVipBtnPannelView = vipBtnPannel;
        this.vipBtnPannelView = vipBtnPannel;
        // DebouncingOnClickListener merges rapid repeated clicks into one, and each accepted click
        // passes the clicked view to target.onClick.
        vipBtnPannel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);

            }
        });
        View nromalBtnPannel = Utils.findRequiredView(view, R.id.nromal_btn_pannel, "field 'mNromalBtnPannelView' and method 'onClick'");
        target.mNromalBtnPannelView = nromalBtnPannel;
        this.nromalBtnPannelView = nromalBtnPannel;
        nromalBtnPannel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);

            }
        });
        // Looked up only to attach the click handler; the fragment never reads this view.
        View userPannel = Utils.findRequiredView(view, R.id.user_pannel, "method 'onClick'");
        this.userPannelView = userPannel;
        userPannel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserFragment userFragment = this.target;
        // A second unbind call reaches this throw, because the first call sets target to null.
        if (userFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        userFragment.mArrowItemGfWechar = null;
        userFragment.mArrowItemHelp = null;
        userFragment.mArrowItemSetting = null;
        userFragment.mLoginInfoPannel = null;
        userFragment.mUnLoginInfoPannel = null;
        userFragment.mUserPhone = null;
        userFragment.mUserId = null;
        userFragment.mUserIcon = null;
        userFragment.mVipDateTextView = null;
        userFragment.mVipBtnPannelView = null;
        userFragment.mNromalBtnPannelView = null;
        // Detaching the listeners drops the anonymous classes' references to the fragment held by
        // views that may outlive it.
        this.vipBtnPannelView.setOnClickListener(null);
        this.vipBtnPannelView = null;
        this.nromalBtnPannelView.setOnClickListener(null);
        this.nromalBtnPannelView = null;
        this.userPannelView.setOnClickListener(null);
        this.userPannelView = null;
    }
}
