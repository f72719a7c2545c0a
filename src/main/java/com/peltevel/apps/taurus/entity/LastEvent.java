package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 最后一次动作的参数类型
 *
 */
public class LastEvent extends JacksonEntity {

	/**
	 * 序列ID
	 */
	private static final long	serialVersionUID	= -3276575219305377544L;
	
	/**
	 * 事件所在的页面
	 */
	public String			page;
}
