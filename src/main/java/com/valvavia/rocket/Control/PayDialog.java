/*
 * Bottom-anchored payment dialog that shows a product's name and price and lets the user pick a
 * payment way before an order request is sent. onCreate binds the views and builds a PayWayAdapter
 * over payItems. onStart runs after it on each show, refills that same list and refreshes the
 * adapter. The pay button reads the adapter's selected index and hands the order to the hosting
 * PayActivity.
 */
package com.valvavia.rocket.Control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.adapter.PayWayAdapter;
import app.adapter.ProductAdapter;
import app.http.request.RequestCallback;
import app.user.UserSession;

import com.valvavia.rocket.PayActivity;
import com.valvavia.rocket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框控制器
 */
public class PayDialog extends Dialog {

    @BindView(R.id.pay_description)
    public TextView mDescriptionView;
    @BindView(R.id.pay_price)
    public TextView mPayPriceView;
    @BindView(R.id.pay_fee)
    public TextView mPayFeeView;

    @BindView(R.id.pay_way_list)
    public RecyclerView mRecycleView;

    public PayWayAdapter payAdapter;

    /**
     * Read only in onStart, so a change takes effect at the next show.
     */
    public boolean wechatEnabled = false;

    public interface OnPayListener {
        void onPay(int payway, ProductAdapter.Product priceInfo);
    }

    public OnPayListener payListener;
    public ProductAdapter.Product priceInfo;
    /**
     * The same list instance is given to payAdapter, so onStart edits it in place and then
     * notifies the adapter.
     */
    public List<PayWayAdapter.PayWay> payItems = new ArrayList<>();


    public PayDialog(Context c) {
        super(c);
    }

    @OnClick({R.id.btn_close, R.id.pay_btn})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.pay_btn: {
                //去支付
                int selectedIndex = payAdapter.selectedIndex;
                // Indexes outside the list are ignored. With wechatEnabled false the list holds
                // only the id 0 way at index 0, so an index of 1 returns here.
                if (selectedIndex < 0 || selectedIndex >= payItems.size()) {
                    return;
                }
                PayWayAdapter.PayWay selected = payItems.get(selectedIndex);
                if (null == selected) {
                    return;
                }
                if (null != payListener) {
                    int payWay = selected.id;
                    ProductAdapter.Product product = priceInfo;
                    // The listener must be a PayActivity.PayActivityPayListener, because the order
                    // is driven through its activity's dialogs, callbacks and orderRequest.
                    PayActivity activity = ((PayActivity.PayActivityPayListener) payListener).activity;
                    activity.payDialog.dismiss();
                    //0 支付宝, 1 微信, 其他方式不处理
                    RequestCallback callback;
                    // The chosen way's id picks which activity callback receives the order
                    // response; for any other id the method returns after the dialog is already
                    // dismissed.
                    if (payWay == 0) {
                        callback = activity.aliPayOrderCallback;
                    } else if (payWay == 1) {
                        callback = activity.wechatPayOrderCallback;
                    } else {
                        return;
                    }
                    activity.loadingDialog.setTitle("正在支付,请稍后...");
                    activity.loadingDialog.show();
                    activity.orderRequest.postWithRetry("2000", UserSession.InstanceHolder.instance.phone, product.id, payWay, callback);
                }
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a product there is nothing to show or pay for, so the dialog closes before any
        // view is filled.
        if (null == priceInfo) {
            dismiss();
            return;
        }
        String feeInfo = String.format("<font><b>移动端会员%s</b></font>", priceInfo.name);
        mDescriptionView.setText(Html.fromHtml(feeInfo));
        // Price and fee show the same value; for example, a price of 30 shows as 30元 in both.
        mPayPriceView.setText(String.format("%s元", priceInfo.price));
        mPayFeeView.setText(String.format("%s元", priceInfo.price));
        //更新支付方式
        payItems.clear();
        //封装支付方式信息 0 ZhiFuBao, 1 WeiXin
        PayWayAdapter.PayWay wayAli = new PayWayAdapter.PayWay();
        wayAli.iconRes = R.drawable.icon_zfb;
        wayAli.label = "支付宝";
        wayAli.id = 0;
        wayAli.recommended = true;
        PayWayAdapter.PayWay wayWX = new PayWayAdapter.PayWay();
        wayWX.iconRes = R.drawable.icon_wx;
        wayWX.label = "微信";
        wayWX.id = 1;
        wayWX.recommended = false;
        payItems.add(wayAli);
        if (wechatEnabled) {
            payItems.add(wayWX);
        }
        //通知支付方式更换
        payAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog); //设置样式
        //绑定到界面
        ButterKnife.bind(this);

        getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The adapter gets payItems itself, which onStart refills. onCreate runs before the first
        // onStart, so payAdapter already exists when onStart notifies it.
        payAdapter = new PayWayAdapter(this.getContext(), payItems, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(payAdapter);
    }
}
