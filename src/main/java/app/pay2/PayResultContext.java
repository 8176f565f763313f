package app.pay2;

import com.valvavia.rocket.AliPayReturnInfo;

/**
 * How an Alipay payment ended, told to the paying screen. PayResultHandler casts it to
 * PayActivity.PayCallback.AlipayResultContext.
 */
public interface PayResultContext {
    void success(AliPayReturnInfo info);

    void confirm(AliPayReturnInfo info);

    void informPayState(AliPayReturnInfo info);

    void finish();
}
