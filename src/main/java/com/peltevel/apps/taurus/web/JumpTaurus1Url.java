/*
 * Turns a page_jump URL into a server URL. SERVER_HOST plus the given path gets the "id" value
 * appended as a path segment, and the other query parameters are copied across: "page" is dropped,
 * "pg" becomes "page" and "vol" becomes "volumn". It then adds source, an optional ts, and the
 * decoded "extra" value appended raw.
 */
package com.peltevel.apps.taurus.web;

import android.net.Uri;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.taurus.config.UrlConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 第1类跳转包装url
 */
public class JumpTaurus1Url extends JumpXUrl {
	private String source;
	/**
	 * When true, a time-based ts parameter is added to the URL.
	 */
	private boolean haveQuery;

	public JumpTaurus1Url(String protocolUrl, String path, String source, boolean haveQuery) {
		super(protocolUrl, UrlConstants.SERVER_HOST + path);
		this.source = source;
		this.haveQuery = haveQuery;
	}

	@Override
	protected String package2JumpUrl(String protocolUrl, String originalJumpUrl) {
		String extraStringFinal = "";
		// Keeps insertion order, so copied parameters come first and source last.
		LinkedHashMap paramsMap = new LinkedHashMap();
		Uri.Builder tempbuilder = Uri.parse(originalJumpUrl).buildUpon();
		if (StringUtils.isNotBlank(protocolUrl)) {
			Uri.Builder builder = Uri.parse(protocolUrl).buildUpon();
			Set<String> quaryParamsSet = builder.build().getQueryParameterNames();
			if (quaryParamsSet != null) {
				for (String key : quaryParamsSet) {
					if (StringUtils.equals(key, "id")) {
						// The id is inserted as an already-encoded path segment, so reserved
						// characters in it are not escaped again.
						tempbuilder.appendEncodedPath(builder.build().getQueryParameter(key));
					}
					else if (StringUtils.equals(key, "extra")) {
						String extraString = builder.build().getQueryParameter(key);
						if (StringUtils.isNotBlank(extraString)) {
							try {
								// Prefixing "&" lets the decoded text be appended directly after
								// the query. For example, an extra value of "a%3D1%26b%3D2"
								// becomes "&a=1&b=2".
								extraString = URLDecoder.decode("&" + extraString, "utf-8");
								extraStringFinal = extraString;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					else if (!StringUtils.equals(key, "page")) {
						String value = builder.build().getQueryParameter(key);
						if (StringUtils.equals(key, "pg")) {
							key = "page";
						} else if (StringUtils.equals(key, "vol")) {
							key = "volumn";
						}
						paramsMap.put(key, value);
					}
				}
				// source is added whether or not the protocol URL has a query, including when
				// protocolUrl is blank.
				paramsMap.put("source", source);
			}
		} else {
			paramsMap.put("source", source);
		}
		if (haveQuery) {//给URL链接增加ts参数
			// In debug builds ts is the time in milliseconds; otherwise it is whole hours since
			// the epoch, so it changes at most once an hour. For example, 7,200,000 ms gives 2.
			tempbuilder.appendQueryParameter("ts", String.valueOf(Env.isDebug() ? System.currentTimeMillis() : System.currentTimeMillis() / (1000 * 60 * 60)));
		}
		// extraStringFinal is concatenated after generateUrl, so its contents bypass any encoding
		// that call applies.
		return HttpUtil.generateUrl(null, tempbuilder.toString(), null, paramsMap, false, true) + extraStringFinal;
	}

}
