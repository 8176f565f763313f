package app.pay2;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import d.a.d_2;

import java.util.Map;

public final class PayOrderTask implements d_2<Map<String, String>> {

    public final Activity activity;
    public final String orderInfo;

    @Override
    public void a(d.a.c_2<Map<String, String>> emitter) {
        // payV2 blocks until the Alipay flow ends, so this must run off the main thread.
        Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
        d.a.k.e.a.b_2.a_2 createEmitter = (d.a.k.e.a.b_2.a_2) emitter;
        createEmitter.c(result);
    }

    public PayOrderTask(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }
}
