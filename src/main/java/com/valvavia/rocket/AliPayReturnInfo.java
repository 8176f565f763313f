/*
 * A plain holder filled from an Alipay payment result; both fields are public and unchecked.
 */
package com.valvavia.rocket;

/**
 * What an Alipay payment came back with: the membership end it gives (epoch ms) and the reason
 * text to show.
 */
public class AliPayReturnInfo {
    public long timeout;
    public String reason;
}
