/*
 * Application subclass that, when the process starts, initializes ShareSDK and registers the app
 * with WeChat through WXPayManager before any activity runs.
 */
package com.peltevel.apps.taurus;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.peltevel.apps.taurus.pay.wxpay.WXPayManager;

public class InitApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initapp(this);
    }


    /**
     *
     * 初始化app
     */
    public void initapp(InitApp ctx) {
        initShareSdk(ctx);

        // 将该app注册到微信
        WXPayManager.getInstance(ctx).registerApp(ctx);

    }

    /**
     * 分享初始化
     */
    private static void initShareSdk(InitApp ctx){
        ShareSDK.initSDK(ctx);
    }

}
