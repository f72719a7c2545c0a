/*
 * Holds one page of orders, and size defaults to five per page.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 订单列表
 * 
 */
public class Orders extends JacksonEntity {

	private static final long serialVersionUID = 5777594105424790733L;

	/** 每页要查询的订单数 */
	public int size = 5;
	/** 订单列表 */
	public Order[] i;

}
