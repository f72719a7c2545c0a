/*
 * Carries WeChat Pay request fields, all defaulting to empty strings instead of null.
 */
package com.peltevel.apps.taurus.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.peltevel.apps.entity.JacksonEntity;

public class WXPayReq extends JacksonEntity {

	private static final long serialVersionUID = -7652409741303269895L;

	/**
	 * package is a Java keyword, so the JSON key "package" maps to packageValue.
	 */
	@JsonProperty("package")
	public String packageValue = "";

	public String timestamp = "";

	public String app_signature = "";

	public String partnerid = "";

	public String appid = "";

	public String prepayid = "";

	public String noncestr = "";

	public String sign = "";
}
