package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import java.util.List;

/**
 * 订单数据类
 * 
 */
public class Order extends JacksonEntity {

	/**
	 * Status constants are compared as plain ints against status. Completed is 0, so an Order
	 * whose status was never set reads as completed.
	 */
	private static final long serialVersionUID = 860736225456994234L;
	/** 订单状态_已完成 */
	public static final int 订单状态_已完成 = 0;
	/** 订单状态_已确认 */
	public static final int 订单状态_已确认 = 1;
	/** 订单状态_已发货 */
	public static final int 订单状态_已发货 = 2;
	/** 订单状态_审核中 */
	public static final int 订单状态_审核中 = 3;
	/** 订单状态_已取消 */
	public static final int 订单状态_已取消 = 4;
	/** 订单状态_无效订单 */
	public static final int 订单状态_无效订单 = 5;
	/** 订单状态_未支付 */
	public static final int 订单状态_未支付 = 6;
	/** 订单状态_已支付 */
	public static final int 订单状态_已支付 = 7;
	/** 订单状态_交易失败 */
	public static final int 订单状态_交易失败 = 8;
	/** 订单状态_已退货 */
	public static final int 订单状态_已退货 = 9;

	/** 订单信息 */
	public OrderInfo info;
	/** 支付方式 */
	public int payType;
	/** 订单状态 */
	public int status;

	/** 收货人姓名 */
	public String receiver;
	/** 收货地址 */
	public String address;
	/** 收货地址ID */
	public String addr_id;
	/** 选择的优惠券 */
	public List<String> coupons;
	/** 返回订单执行结果 */
	public boolean is_success;
	/** 订单包含的商品 */
	public Item[] p;
	/** 商品价格 */
	public String price;
	/** 原价 */
	public String oPrice;
	/** 订单ID */
	public String oid;
}
