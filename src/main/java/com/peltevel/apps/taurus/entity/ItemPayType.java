/*
 * Decodes a payment-type bit mask into the list of supported payment codes. Each constant is 1
 * shifted by the one before it, giving COD 1, ALIPAY 1 << 1 = 2 and WECHATPAY 1 << 2 = 4.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 商品支持支付方式实体
 * 
 */
public class ItemPayType extends JacksonEntity {

    private static final long serialVersionUID = 1168478212876537405L;

    /**
     * 货到付款
     */
    public static final int COD = 1;

    /**
     * 支付宝
     */
    public static final int ALIPAY = 1 << COD;

    /**
     * 微信
     */
    public static final int WECHATPAY = 1 << ALIPAY;

    public int[] payTypes;

    /**
     * Each set bit adds its code in the order COD, ALIPAY, WECHATPAY. A mask of 5 gives {1, 4}, 0
     * gives an empty array, and bits above 4 are ignored.
     */
    public ItemPayType(int payType) {
        payTypes = new int[0];
        if ((payType & COD) == COD) {
            payTypes = ArrayUtils.add(payTypes, COD);
        }
        if ((payType & ALIPAY) == ALIPAY) {
            payTypes = ArrayUtils.add(payTypes, ALIPAY);
        }
        if ((payType & WECHATPAY) == WECHATPAY) {
            payTypes = ArrayUtils.add(payTypes, WECHATPAY);
        }
    }

}
