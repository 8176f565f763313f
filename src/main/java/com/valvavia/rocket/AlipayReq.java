/*
 * A plain request body that carries only the product id for an Alipay order.
 */
package com.valvavia.rocket;

/**
 * An Alipay order request: the product to buy.
 */
public class AlipayReq {
    public long productId;
}
