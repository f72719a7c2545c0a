/*
 * Holds the list of styles and the current user's style as an int.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class Styles extends JacksonEntity {

	private static final long serialVersionUID = 1648594769261482202L;

	/** 风格列表 */
	public Style[] styles;
	/** 当前用户风格 */
	public int u_style;
}
