package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 订单参数
 * 
 */
public class OrderParameters extends JacksonEntity {

	/**
	 * payType here is a String while Order.payType is an int, so values copied between them need
	 * converting.
	 */
	private static final long serialVersionUID = -4676355084389401447L;

	/** 单品ID */
	public String itemId;
	/** 市场价格 */
	public String mPrice;
	/** 单品所属品牌 */
	public String brand;
	/** 单品标题 */
	public String title;
	/** 单品颜色 */
	public String clrNm;
	/** 单品尺寸 */
	public String szNm;
	/** 单品主图 */
	public String img;
	/** 商品价格 */
	public String price;
	/** 下单时支持的支付方式 */
	public int[] payTypes;
	/** 不同页面进入单品详情页带的参数 */
	public String 不同页面进入单品详情页带的参数;
	/** 查看商品入口代码 */
	public int 查看商品入口代码;
	/** 支付方式 */
	public String payType;
}
