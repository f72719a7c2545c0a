/*
 * On each received broadcast, registers the app ID with WeChat through the shared WXPayManager
 * instance.
 */
package com.peltevel.apps.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播到微信app注册广播
 * 
 */
public class WXAppRegisterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WXPayManager.getInstance(context).registerApp(context);
    }

}
