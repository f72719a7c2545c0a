/*
 * Partial ResponseHandler that gives standard failure handling and leaves handleResponseEntity to
 * subclasses. An exception is always logged with its URL and is shown as a long toast only in
 * debug mode. A lost network shows the toast_msg_no_network string.
 */
package com.peltevel.apps.http;

import android.content.Context;
import android.widget.Toast;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.ToastUtil;

/**
 * 默认实现
 */
public abstract class DefaultResponseHandler implements ResponseHandler {

	@Override
	public void handleExceotion(Context context, Exception e, String url) {
		// A null exception is still logged, without a stack trace or message.
		if (e == null) {
			Logger.e(Env.LOG_TAG_HTTP_ERR, "HTTP请求过程中发生异常[url=" + url + "]");
			if (Env.isDebug())
				ToastUtil.showToast(context, "Http请求过程中发生异常" + '\n' + url, Toast.LENGTH_LONG);
		} else {
			Logger.e(Env.LOG_TAG_HTTP_ERR, "HTTP请求过程中发生异常[url=" + url + "]", e);
			if (Env.isDebug())
				ToastUtil.showToast(context, "Http请求过程中发生异常：" + e.getMessage() + '\n' + url, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void handleNoNetwork(Context context, String url) {
		ToastUtil.showToast(context, R.string.toast_msg_no_network, Toast.LENGTH_LONG);
	}
}
