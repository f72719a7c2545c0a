/*
 * Base for the page_jump rewriters. obtainPackagedJumpUrl calls the subclass's package2JumpUrl
 * once and caches the result in packagedJumpUrl.
 */
package com.peltevel.apps.taurus.web;

import com.peltevel.apps.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * 解析信息的跳转Url抽象类
 */
public abstract class JumpXUrl {
	protected String protocolUrl;// 协议URL
	protected String originalJumpUrl;// 原始跳转URL
	protected String packagedJumpUrl;// 包装后的跳转URL

	public JumpXUrl(String protocolUrl, String originalJumpUrl) {
		this.protocolUrl = protocolUrl;
		this.originalJumpUrl = originalJumpUrl;
	}

	public String obtainPackagedJumpUrl() {
		// A blank result is not treated as cached, so a URL that packages to "" is recomputed on
		// every call.
		if (StringUtils.isBlank(packagedJumpUrl)) {
			packagedJumpUrl = package2JumpUrl(protocolUrl, originalJumpUrl);
		}
		Logger.i("Info_out","协议url："+protocolUrl + "\n原始跳转url："+originalJumpUrl + "\n包装后跳转url："+packagedJumpUrl);
		return packagedJumpUrl;
	}

	protected abstract String package2JumpUrl(String url1, String url2);
}
