/*
 * Reports the result map of an Alipay payment on the paying screen. The context given at
 * construction must be a PayActivity.PayCallback.AlipayResultContext, and a null context makes
 * accept do nothing. After hiding the loading dialog, it reads resultStatus: 9000 shows a success
 * message and asks ApiClient to refetch user info with the activity's order request and callback.
 * Any other code, or a missing key, picks a message and shows it in a dialog.
 */
package app.pay2;

import app.net.ApiClient;

import com.valvavia.rocket.PayActivity;

import io.reactivex.functions.Consumer;

import java.util.Map;

public final class PayResultHandler implements Consumer {

    public final PayResultContext resultContext;

    @Override
    public void accept(Object obj) {
        Map<String, String> map = (Map<String, String>) obj;
        PayResultContext context = resultContext;
        if (context != null) {
            PayActivity.PayCallback.AlipayResultContext callback = (PayActivity.PayCallback.AlipayResultContext) context;
            // Hidden before any branch, so the loading dialog closes on every outcome, even a
            // missing status.
            PayActivity.hideLoadingDialog(callback.payCallback.activity);
            PayActivity activity;
            String message;
            // Maps the Alipay resultStatus code to the message shown to the user
            if (map.containsKey("resultStatus")) {
                String resultStatus = map.get("resultStatus");
                Integer.valueOf(resultStatus != null ? resultStatus : "4000");
                if (resultStatus.equals("9000")) {
                    callback.payCallback.activity.showMessageDialog("支付成功");
                    PayActivity paidActivity = callback.payCallback.activity;
                    ApiClient.Holder.instance.refetchUserInfo(paidActivity.orderRequest, paidActivity.userInfoCallback);
                    // Success returns early, so the message dialog at the end runs only for other
                    // outcomes.
                    return;
                }
                // 8000 and 6004 share the message telling the user to check the order status
                // later.
                if (!resultStatus.equals("8000") && !resultStatus.equals("6004")) {
                    if (resultStatus.equals("4000")) {
                        activity = callback.payCallback.activity;
                        message = "订单支付失败";
                    } else if (!resultStatus.equals("5000")) {
                        if (resultStatus.equals("6001")) {
                            activity = callback.payCallback.activity;
                            message = "用户取消付款";
                        } else if (resultStatus.equals("6002")) {
                            activity = callback.payCallback.activity;
                            message = "网络连接出错";
                        } else {
                            activity = callback.payCallback.activity;
                            message = "重复请求";
                        }
                    } else {
                        activity = callback.payCallback.activity;
                        message = "重复请求";
                    }
                } else {
                    activity = callback.payCallback.activity;
                    message = "支付正在处理中,请稍后查询商户订单状态";
                }
            } else {
                activity = callback.payCallback.activity;
                message = "支付宝支付错误";
            }
            activity.showMessageDialog(message);
        }
    }

    public PayResultHandler(PayResultContext resultContext) {
        this.resultContext = resultContext;
    }
}
