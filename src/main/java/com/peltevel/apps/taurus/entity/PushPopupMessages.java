/*
 * Wraps an array of popup push messages in the field l.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class PushPopupMessages extends JacksonEntity {

	private static final long serialVersionUID = -3276563962569166570L;

	/** 推送消息列表 */
	public PushPopupMessage[] l;
}
