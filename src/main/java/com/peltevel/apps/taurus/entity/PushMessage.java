/*
 * Models a push payload: an aps block of alert, badge and sound, a target type, keyword-push data
 * and plain fields. The time and i fields start as empty strings.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;

/**
 * 推送消息
 * 
 */
public class PushMessage extends JacksonEntity {

	private static final long serialVersionUID = 3845217378744007884L;

	public PushContent aps;
	public String time = "";
	public PushMessageWpType wpType;
	public String i = "";
	public String wp;
	public String as;
	public int day;
	/** 关键字推送 */
	public KeywordPush kw;

	/**
	 * Jackson passes the raw wpType text here. Text that matches no type, and null or empty text,
	 * sets null.
	 */
	@JsonProperty("wpType")
	public void setWpType(String wpType) {
		this.wpType = PushMessageWpType.getWpType(wpType);
	}

	public static class PushContent extends JacksonEntity {

		private static final long serialVersionUID = -3265967553240365648L;

		public String alert;
		public int badge;
		public String sound;
	}

	public static class KeywordPush extends JacksonEntity {

		private static final long serialVersionUID = 7758161213965842237L;

		/** 推送关键词 */
		public int kw;
		/** 推送日期 */
		public int day;
	}
}
