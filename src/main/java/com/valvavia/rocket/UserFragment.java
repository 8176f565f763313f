/*
 * Shows the account screen: login state, ID, avatar, VIP expiry, and rows that open other screens.
 * onCreateView binds the views and registers on the default EventBus, whose two sticky main-thread
 * handlers fill the screen from the latest UserSession and MessageEvent. onResume recomputes the
 * VIP panels from the UserSession singleton. onDestroyView releases the bindings and the bus
 * registration made in onCreateView.
 */
package com.valvavia.rocket;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import app.model.Marker;
import app.model.MessageEvent;
import app.user.UserSession;

import com.valvavia.rocket.Control.ArrowItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

public class UserFragment  extends Fragment implements ArrowItem.OnItemClickListener {
    @BindView(R.id.gf_wchart)
    public ArrowItem mArrowItemGfWechar;
    @BindView(R.id.help)
    public ArrowItem mArrowItemHelp;
    @BindView(R.id.setting)
    public ArrowItem mArrowItemSetting;

    @BindView(R.id.login_info_pannel)
    public View mLoginInfoPannel;
    @BindView(R.id.unlogin_info_pannel)
    public View mUnLoginInfoPannel;

    @BindView(R.id.user_phone)
    public TextView mUserPhone;
    @BindView(R.id.user_id)
    public TextView mUserId;
    @BindView(R.id.user_icon)
    public ImageView mUserIcon;
    @BindView(R.id.vip_date_text)
    public TextView mVipDateTextView;

    @BindView(R.id.vip_btn_pannel)
    public View mVipBtnPannelView;
    @BindView(R.id.nromal_btn_pannel)
    public View mNromalBtnPannelView;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; unbinding twice
     * throws, so each bind needs exactly one unbind.
     */
    public Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container,false);
        // Binding must come before registering: registering delivers any stored sticky UserSession
        // or MessageEvent at once, and those handlers write into the bound views.
        unbinder = ButterKnife.bind(this, view);

        EventBus.getDefault().register(this);

        mArrowItemGfWechar.setArrowItemClick(this);
        mArrowItemHelp.setArrowItemClick(this);
        mArrowItemSetting.setArrowItemClick(this);

        UserSession session = UserSession.InstanceHolder.instance;
        //如果已经绑定了手机号，但是用户信息没有请求到，那就重新请求
        if (session.hasPhone() && TextUtils.isEmpty(session.token)) {
            // Posts a new Marker for its subscribers to act on; this method returns without
            // waiting for any result.
            Marker unlogin = new Marker();
            EventBus.getDefault().post(unlogin);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sticky, so the most recent UserSession is replayed on registration; MAIN keeps the view
     * updates on the UI thread wherever it was posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnUserInfoChanged(UserSession session) {
        // Exactly one of the two panels is VISIBLE; INVISIBLE keeps the hidden panel's space in
        // the layout.
        mLoginInfoPannel.setVisibility(session.hasPhone() ? View.VISIBLE : View.INVISIBLE);
        mUnLoginInfoPannel.setVisibility(session.hasPhone() ? View.INVISIBLE : View.VISIBLE);

        mUserPhone.setText(session.userId);
        // Example: phone "x_42" splits into ["x","42"] and shows "ID:42"; "42" stays one element
        // and also shows "ID:42"; "a_b_c" shows "ID:b"; an empty phone shows "ID:".
        String[] phoneSplit = session.phone.split("_");
        if (phoneSplit.length > 1) {
            mUserId.setText(String.format("ID:%s",phoneSplit[1]));
        } else {
            mUserId.setText(String.format("ID:%s",phoneSplit[0]));
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", and either one falls back to the default drawable
     * instead of a Glide load.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnUserInfoChanged(MessageEvent event) {
        if(TextUtils.isEmpty(event.message)) {
            mUserIcon.setBackgroundResource(R.drawable.user_default);
        } else {
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getActivity()).load(event.message);
            // The circle crop is a bitmap transform, and the default drawable is shown while
            // loading and again if the load fails.
            thumbnailRequest.apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.user_default).error(R.drawable.user_default));
            thumbnailRequest.into(mUserIcon);
        }

        // Expiry comes from the UserSession singleton, not from the event, so every MessageEvent
        // also refreshes the VIP panels.
        boolean isTimeOut = UserSession.InstanceHolder.instance.isTimedOut();
        mVipBtnPannelView.setVisibility(isTimeOut?View.INVISIBLE:View.VISIBLE);
        mNromalBtnPannelView.setVisibility(isTimeOut?View.VISIBLE:View.INVISIBLE);

        if (!isTimeOut) {
            // SimpleDateFormat uses the device's default locale and time zone, so timeoutMillis
            // appears in local time, followed by a line break and the suffix.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            mVipDateTextView.setText(String.format("%s\n到期",formatter.format(new Date(UserSession.InstanceHolder.instance.timeoutMillis))));
        }
    }

    @OnClick({R.id.user_pannel,R.id.vip_btn_pannel,R.id.nromal_btn_pannel})
    public void onClick(View view) {
        Intent intent = null;
        // intent stays null on every path that returns early, so startActivity runs only after a
        // case has built one.
        switch(view.getId()) {
            case R.id.user_pannel:
                if (UserSession.InstanceHolder.instance.hasPhone()) {
                    return;
                }else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.vip_btn_pannel:
            case R.id.nromal_btn_pannel:
                if (UserSession.InstanceHolder.instance.hasPhone()) {
                    intent = new Intent(getActivity(), PayActivity.class);
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, boolean onOff) {
        Intent intent = null;
        // Rows are matched by reference against the bound fields; any other view leaves intent
        // null and nothing starts.
        if (view == mArrowItemGfWechar) {
            intent = new Intent(getActivity(), WechartCodeActivity.class);
        } else if (view == mArrowItemHelp) {
            intent = new Intent(getActivity(), HelpQActivity.class);
        } else if (view == mArrowItemSetting) {
            intent = new Intent(getActivity(), SettingActivity.class);
        }

        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // EventBus throws if an object registers twice, so this unregister lets a recreated view
        // register again in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same panel logic as the MessageEvent handler, run again each time the fragment comes
        // back to the foreground.
        boolean isTimeOut = UserSession.InstanceHolder.instance.isTimedOut();
        mVipBtnPannelView.setVisibility(isTimeOut?View.INVISIBLE:View.VISIBLE);
        mNromalBtnPannelView.setVisibility(isTimeOut?View.VISIBLE:View.INVISIBLE);

        if (!isTimeOut) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            mVipDateTextView.setText(String.format("%s\n到期",formatter.format(new Date(UserSession.InstanceHolder.instance.timeoutMillis))));
        }
    }
}
