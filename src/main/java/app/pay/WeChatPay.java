/*
 * Hands a payment prepared elsewhere to the installed WeChat app through its open SDK. pay copies
 * the order fields from a JSON object into a PayReq and sends it. It returns null once the SDK
 * accepts the request, and otherwise returns a user message or the exception text.
 */
package app.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatPay {

    public final IWXAPI api;

    public WeChatPay(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    public String pay(JSONObject params) {
        if (!api.isWXAppInstalled()) {
            return "请安装微信App";
        }
        try {
            PayReq request = new PayReq();
            request.appId = params.getString("appid");
            request.partnerId = params.getString("partnerid");
            request.prepayId = params.getString("prepayid");
            request.packageValue = "Sign=WXPay";
            request.nonceStr = params.getString("noncestr");
            // Read as an int and sent as its decimal string. A missing or non-numeric field
            // throws, and the catch returns that exception's message.
            request.timeStamp = params.getInt("timestamp") + "";
            request.sign = params.getString("sign");

            request.toString();

            boolean isSend = api.sendReq(request);

            if (isSend) {
                return null;
            } else {
                return "调用支付失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }
}
