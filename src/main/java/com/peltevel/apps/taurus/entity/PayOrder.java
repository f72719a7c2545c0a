/*
 * Groups an order with its Alipay signed-order data and its WeChat Pay request.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 支付数据类
 * 
 */
public class PayOrder extends JacksonEntity {

	private static final long serialVersionUID = -3638426637225124769L;

	/** 订单 */
	public Order order;
	/** 支付宝签名订单 */
	public AliPaySignOrderInfo signOrderInfo;
	/** 微信支付请求 */
	public WXPayReq wxPayReq;
}
