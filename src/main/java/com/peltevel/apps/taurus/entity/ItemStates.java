/*
 * Holds per-item states from the server. Once setItemIds is called with the matching ids, it
 * indexes them into three maps keyed by item id: purchasability, payment types decoded through
 * ItemPayType, and stock.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 商品状态实体
 * 
 */
public class ItemStates extends JacksonEntity{

    private static final long serialVersionUID = 296360163982262386L;
    
    /**
     * 商品的详细状态
     */
    public S[] s;
    
    /**
     * 商品id和是否可购买的对应关系
     */
    public Map<String, Integer> canBuyMap = new HashMap<String, Integer>();
    
    /**
     * 商品id和支持的支付方式的对应关系
     */
    public Map<String, ItemPayType> payTypeMap = new HashMap<String, ItemPayType>();
    
    /**
     * 商品id和库存量的对应关系
     */
    public Map<String, Integer> stockMap = new HashMap<String, Integer>();
    
    /**
     * 静态内部类<br/>
     * 表示商品的详细状态
     *
     */
    public static class S{
        
        /**
         * 是否可购买<br/>
         * <br/>
         *     0:不能购买，1:能购买<br/>
         */
        public int canBuy;
        
        /**
         * 支持的支付方式<br/>
         * <br/>
         *     货到付款:1、支付宝:2、微信:4 取这些值的按位或
         *         com.peltevel.apps.taurus.entity.ItemPayType.COD，
         *         com.peltevel.apps.taurus.entity.ItemPayType.ALIPAY,
         *         com.peltevel.apps.taurus.entity.ItemPayType.WECHATPAY<br/>
         */
        public int payType;
        
        /**
         * 库存量
         */
        public int stock;
        
    }
    
    /**
     * 维护_id、canBuy、payType之间的对应关系
     * @param ids
     */
    public void setItemIds(String[] ids) {
        // Nothing is indexed when either array is null.
        if (ids == null || s == null) {
            return;
        }
        // ids and s are paired by position, so s needs at least as many entries as ids. A blank id
        // is skipped but still uses up its index, and a repeated id keeps the later entry. The
        // maps are not cleared, so repeated calls add to earlier results.
        for (int i=0; i<ids.length; i++) {
            if (StringUtils.isBlank(ids[i])) {
                continue;
            }
            canBuyMap.put(ids[i], s[i].canBuy);
            payTypeMap.put(ids[i], new ItemPayType(s[i].payType));
            stockMap.put(ids[i], s[i].stock);
        }
    }
}
