/*
 * Holds an order's time, items, prices, coupons and id, and parses the time text into a Date
 * during JSON binding.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.util.Logger;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 订单信息
 * 
 */
public class OrderInfo extends JacksonEntity {

	private static final long serialVersionUID = -7142409777435180145L;

	/** 订单时间 */
	public Date time;
	/** 订单包含的商品 */
	public Item[] p;
	/** 商品价格 */
	public String price;
	/** 原价 */
	public String oPrice;
	/** 订单优惠券 */
	public List<String> coupons;
	/** 订单ID */
	public String oid;

	@JsonProperty("time")
	public void setTime(String time) {
		// Null or blank text leaves time unchanged.
		if (StringUtils.isNotBlank(time)) {
			try {
				// The trimmed text must fit yyyy-MM-dd HH:mm.
				this.time = DateUtils.parseDate(StringUtils.trim(time),
						new String[] { "yyyy-MM-dd HH:mm" });
			} catch (Throwable e) {
				// A parse failure is only logged, and time keeps its earlier value.
				Logger.e(OrderInfo.class, "解析订单时间时发生异常。", e);
			}
		}
	}
}
