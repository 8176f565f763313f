/*
 * A plain request body that carries only the product id for a WeChat pay order.
 */
package com.valvavia.rocket;

/**
 * A WeChat pay order request: the product to buy.
 */
public class WechatPayReq {
    public long productId;
}
