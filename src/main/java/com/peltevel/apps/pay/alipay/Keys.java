package com.peltevel.apps.pay.alipay;

/**
 * Constants read by AlipayManager: the partner and seller IDs written into each order string and
 * the key passed to Rsa.sign.
 */
public final class Keys {

	public static final String PRIVATE = "";

	public static final String DEFAULT_PARTNER = "";// 合作商户ID

	public static final String DEFAULT_SELLER = "";// 商户收款账号

	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
