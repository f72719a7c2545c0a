/*
 * Holds the order string that the server has already signed for an Alipay payment.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 支付宝支付服务器端使用秘钥签名字符串实体
 * 
 */
public class AliPaySignOrderInfo extends JacksonEntity {

    private static final long serialVersionUID = 5729873759842644371L;

    /**
     * 支付宝要求的订单数据
     */
    public String requestParam;

}
