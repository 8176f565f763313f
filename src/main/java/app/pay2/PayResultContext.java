package app.pay2;

/**
 * Has no members. PayResultHandler casts it to PayActivity.PayCallback.AlipayResultContext.
 */
public interface PayResultContext {
}
