/*
 * Runs an Alipay payment for one order string when an RxJava observer subscribes, passing the
 * payment SDK's result map downstream.
 */
package app.pay2;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public final class PayOrderTask implements ObservableOnSubscribe<Map<String, String>> {

    public final Activity activity;
    public final String orderInfo;

    @Override
    public void subscribe(ObservableEmitter<Map<String, String>> emitter) {
        Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
        // Emits exactly one result and never calls onComplete.
        emitter.onNext(result);
    }

    public PayOrderTask(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }
}
