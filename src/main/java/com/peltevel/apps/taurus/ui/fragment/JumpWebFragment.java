/*
 * Builds the start URL for a web fragment by filling a jump-endpoint template. The target is
 * URL-encoded and combined with the device's unique id and fixed channel and version values.
 * Optional key/value pairs are then appended, and the fixed client and JS bridge are supplied.
 */
package com.peltevel.apps.taurus.ui.fragment;

import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.util.DataHelper;

import java.net.URLEncoder;
import java.text.MessageFormat;

public abstract class JumpWebFragment extends BaseWebFragment {

	public JumpWebFragment(String to, Pages page) {
		super(getUrl(to), page);
	}

	public JumpWebFragment(String to, Pages page, String[] params) {
		super(getUrl(to, params), page);
	}

	/**
	 * The {0}…{3} placeholders receive, in order, the encoded target, the unique id, the channel
	 * and the version.
	 */
	private static String getUrl(String to) {
		String url1 = "http://app.shop.example/api/jump?m=fragment&to={0}&_mid={1}&phoneType=android&channel={2}&version={3}";

		return MessageFormat.format(url1, URLEncoder.encode(to),
				DataHelper.getUniqueId(), "360zhushou", "1.7.3");
	}

	private static String getUrl(String to, String[] params) {
		String url = getUrl(to);
		// params alternates key and value, so its length must be even. Keys go in raw and values
		// encoded; for example {"q","a b"} appends "&q=a+b".
		for (int i = 0; i < params.length; i += 2) {
			url = url + "&" + params[i] + "="
					+ URLEncoder.encode(params[i + 1]);
		}
		return url;
	}

	@Override
	protected BaseWebViewClient getWebViewClient() {
		return new BaseWebViewClient();
	}

	@Override
	protected JsInterfaceStub getJsInterface() {
		return new JsInterfaceStub();
	}
}
