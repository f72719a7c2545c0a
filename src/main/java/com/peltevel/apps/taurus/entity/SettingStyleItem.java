/*
 * Holds one style option's id, name, two image ids and clicked flag.
 */
package com.peltevel.apps.taurus.entity;

public class SettingStyleItem {

	public int id;
	public String styleName;
	public int imageResId;
	public int fqimageId;
	public boolean isClick;
}
