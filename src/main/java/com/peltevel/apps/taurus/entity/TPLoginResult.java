/*
 * Holds a third-party login result as two strings, u and s.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 第三方登录的结果
 * 
 */
public class TPLoginResult extends JacksonEntity {

	private static final long serialVersionUID = -7903510035935014134L;

	public String u;
	public String s;
}
