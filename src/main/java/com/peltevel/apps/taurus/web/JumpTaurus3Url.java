/*
 * Uses the protocol URL's "url" query value as the page address with no added parameters. It
 * URL-decodes the value once more and prefixes SERVER_HOST when the value has no scheme and no
 * host, returning "" when the value is absent.
 */
package com.peltevel.apps.taurus.web;

import android.net.Uri;

import com.peltevel.apps.taurus.config.UrlConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

/**
 * 第3类跳转包装url
 */
public class JumpTaurus3Url extends JumpXUrl {

	public JumpTaurus3Url(String protocolUrl) {
		super(protocolUrl, null);
	}

	@Override
	protected String package2JumpUrl(String protocolUrl, String originalJumpUrl) {
		String finalUrl = "";
		if (StringUtils.isNotBlank(protocolUrl)) {
			Uri uri = Uri.parse(protocolUrl);
			String urlStr = uri.getQueryParameter("url");
			if (urlStr == null) {
				return finalUrl;
			}
			try {
				// getQueryParameter already decoded once, so this second decode turns
				// "%2Fm%2Fa.html" into "/m/a.html", which then becomes SERVER_HOST + "/m/a.html".
				urlStr = URLDecoder.decode(urlStr, "UTF-8");
				Uri localUri = Uri.parse(urlStr);
				String scheme = localUri.getScheme();
				String host = localUri.getHost();
				if (StringUtils.isEmpty(scheme) && StringUtils.isEmpty(host)) {
					urlStr = UrlConstants.SERVER_HOST + urlStr;
				}
				finalUrl = urlStr;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return finalUrl;
	}

}
