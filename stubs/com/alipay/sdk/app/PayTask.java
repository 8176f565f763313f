/*
 * Stand-in for Alipay's PayTask (billing, not served). payV2 answers as for a user who cancels
 * (resultStatus 6001) and an empty order as a failed one (4000): nothing is ever paid here. Only a
 * test's own call to answerWith sets another resultStatus (e.g. "9000"); answerWith(null) restores
 * the cancel.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testAnswer = null;

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public static void answerWith(String resultStatus) {
        testAnswer = resultStatus;
    }

    /**
     * Unlike Alipay's payV2, which runs the payment with the user, this one shows nothing and
     * ignores showPayLoading.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = TextUtils.isEmpty(orderInfo) ? "4000" : testAnswer != null ? testAnswer : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        return result;
    }
}
