/*
 * Lists the push target types, each tied to the exact string that getWpType matches.
 */
package com.peltevel.apps.taurus.entity;

import org.apache.commons.lang3.StringUtils;

public enum PushMessageWpType {

	event("event"), topic("topic"), shop("shop");

	public String value;

	PushMessageWpType(String value) {
		this.value = value;
	}

	/**
	 * Compares case-sensitively against each value, and null, empty or unknown text returns null.
	 */
	public static PushMessageWpType getWpType(String wpType) {
		PushMessageWpType type = null;
		if (StringUtils.isNotEmpty(wpType)) {
			PushMessageWpType[] values = PushMessageWpType.values();
			for (PushMessageWpType _type : values) {
				if (StringUtils.equals(_type.value, wpType)) {
					type = _type;
					break;
				}
			}
		}
		return type;
	}
}
