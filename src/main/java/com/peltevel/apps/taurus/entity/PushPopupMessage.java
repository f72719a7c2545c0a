/*
 * Models a popup push with an id read from the JSON key _id, title, content, url, button texts,
 * target type, value and image id.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;

public class PushPopupMessage extends JacksonEntity {

	private static final long serialVersionUID = -6615539152705621065L;

	@JsonProperty("_id")
	public String id;
	public String title;
	public String content;
	public String url;
	public String confirmText;
	public String cancelText;
	public PushMessageWpType wpType;
	public String value;
	public String imgId;

	/**
	 * Maps the wpType text through the enum lookup, so unknown text gives null.
	 */
	@JsonProperty("wpType")
	public void setWpType(String wpType) {
		this.wpType = PushMessageWpType.getWpType(wpType);
	}
}
