/*
 * Base for JSON reply entities. Jackson detects its fields and skips unknown properties, err and
 * errStr carry a server error, and toString returns the raw text in originalJsonText, which is
 * null unless set.
 */
package com.peltevel.apps.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class JacksonEntity implements Serializable {
	private static final long serialVersionUID = -250890000959449707L;
	
	public String err;
	public String errStr;
	//该对象的原始JSON文本
	public String originalJsonText;

	/**
	 * Gives "" for a null entity or one with both fields empty; otherwise err "5" with no errStr
	 * gives [err=5][errStr=null].
	 */
	public static String getErrMsg(JacksonEntity entity) {
		return entity != null && (!StringUtils.isEmpty(entity.err) || !StringUtils.isEmpty(entity.errStr))
				? new StringBuilder().append("[err=").append(entity.err).append("]").append("[errStr=").append(entity.errStr).append("]").toString()
				: "";
	}

	/**
	 * 判断此次请求是否成功
	 */
	public boolean hasNoErr() {
		return StringUtils.isEmpty(err) && StringUtils.isEmpty(errStr);
	}

	public String toString() {
		return originalJsonText;
	}
}
