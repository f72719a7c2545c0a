/*
 * Builds the target for event and topic pages from the protocol URL's "url" query value. A value
 * with neither scheme nor host gets SERVER_HOST prefixed. source and the decoded "extra" string
 * are then added, and the method returns "" when protocolUrl is blank or has no url parameter.
 */
package com.peltevel.apps.taurus.web;

import android.net.Uri;

import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.taurus.config.UrlConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 第2类跳转包装url
 */
public class JumpTaurus2Url extends JumpXUrl {
	private String source;

	/**
	 * The caller passes null for originalJumpUrl; this class never reads it.
	 */
	public JumpTaurus2Url(String protocolUrl, String originalJumpUrl, String source) {
		super(protocolUrl, originalJumpUrl);
		this.source = source;
	}

	@Override
	protected String package2JumpUrl(String protocolUrl, String originalJumpUrl) {
		String finalUrl = "";
		if (StringUtils.isNotBlank(protocolUrl)) {
			Uri uri = Uri.parse(protocolUrl);
			String jumpUrlHead = uri.getQueryParameter("url");
			if (jumpUrlHead == null) {
				return finalUrl;
			}
			Uri jumpUri = Uri.parse(jumpUrlHead);
			String scheme = jumpUri.getScheme();
			String host = jumpUri.getHost();
			// A relative value such as "/m/event.html" has no scheme or host and becomes
			// SERVER_HOST + "/m/event.html"; a value with either part is kept as given.
			if (StringUtils.isEmpty(scheme) && StringUtils.isEmpty(host)) {
				jumpUrlHead = UrlConstants.SERVER_HOST + jumpUrlHead;
			}
			LinkedHashMap paramsMap = new LinkedHashMap();
			paramsMap.put("source", source);
			String extraStringFinal = "";
			String extraString = uri.getQueryParameter("extra");
			if (StringUtils.isNotBlank(extraString)) {
				try {
					// As in JumpTaurus1Url, "&" is prepended so that "x%3D1" decodes to "&x=1" and
					// is appended after the generated query.
					extraString = URLDecoder.decode("&" + extraString, "utf-8");
					extraStringFinal = extraString;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			finalUrl = HttpUtil.generateUrl(null, jumpUrlHead, null, paramsMap, false, true) + extraStringFinal;
		}
		return finalUrl;
	}

}
