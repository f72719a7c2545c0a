/*
 * Registers the WeChat app ID with the WeChat client whenever a broadcast arrives, through the
 * shared WXPayManager singleton.
 */
package com.peltevel.apps.taurus.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXAppRegisterReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 在使用微信支付之前需要先将appId注册到微信客户端
		WXPayManager.getInstance(context).registerApp(context);
	}

}
