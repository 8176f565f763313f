/*
 * Receives WeChat's answer to a pay request, hands it to the shared SignalHolder and closes the
 * screen on every path. onCreate and onNewIntent both pass their intent to the WeChat API, which
 * calls back onReq or onResp. An intent the API doesn't handle finishes the screen at once.
 */
package com.valvavia.rocket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.pay.SignalHolder;
import app.pay.WeChatPay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens with the result of a pay request. The result goes to SignalHolder, where
 * PayActivity waits for it: 1 when paid, 2 with msg set when failed or cancelled.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new WeChatPay(this).api;
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this delivery rather than the
        // one that created the screen.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types reach no holder and only close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            SignalHolder holder = SignalHolder.Holder.instance;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                holder.postSignal(1);
            } else {
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    holder.msg = "用户取消付款";
                } else {
                    // A null or empty errStr falls back to the fixed prefix plus the number, so
                    // errCode -1 gives a message ending in -1.
                    holder.msg = TextUtils.isEmpty(resp.errStr) ? "错误码" + resp.errCode : resp.errStr;
                }
                // msg is set before the signal, so the waiting side reads the text of this
                // attempt.
                holder.postSignal(2);
            }
        }
        finish();
    }
}
