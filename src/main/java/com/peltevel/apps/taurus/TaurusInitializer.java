/*
 * Runs the app's one-time startup when the Application is created. It keeps the application
 * instance, sets up logging, configuration, environment, preferences and HTTP, then tracking,
 * MiPush, ShareSDK with an automatic login, and WeChat pay registration. Static flags record that
 * startup ran and whether the login flow has reported back.
 */
package com.peltevel.apps.taurus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.pay.wxpay.WXPayManager;
import com.peltevel.apps.sns.TPAcount;
import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SPDataUtil;
import com.peltevel.apps.util.SystemUtil;

public class TaurusInitializer {

	private static boolean isInited = false;
	/**
	 * Null until initApp runs, so getApp returns null before that.
	 */
	private static TaurusApp ctx = null;

	public static TaurusApp getApp() {
		return ctx;
	}

	static void initApp(TaurusApp ctx) {
		// A second call does nothing, so each service is initialized at most once.
		if (!isInited) {
			isInited = true;
			TaurusInitializer.ctx = ctx;
			isLaunched = true;

			Logger.init("91zhushou");
			Configs.initConfigs(ctx);
			Env.init(ctx, "taurus2", "DailyAttire", "1.8.7", "91zhushou");
			// SPDataUtil receives the stored current 登录平台Name_UserId value, or "" when no login
			// has been recorded.
			SPDataUtil.init(ctx, "taurus2", TPAcountInfo.getCurrentValueStr(ctx, TPAcountInfo.LoginCacheKey.登录平台Name_UserId));
			HttpUtil.init(ctx, UrlConstants.SERVER_HOST, "http://images.example");

			initTrack(ctx);
			initMiPush(ctx);
			initShareSdk(ctx);
			WXPayManager.getInstance(ctx).registerApp(ctx);
		}
	}

	private static void initMiPush(Context ctx) {
		// 推送服务进程未运行时才初始化小米推送
		if (!SystemUtil.isServiceRunning(ctx, ctx.getPackageName() + ":pushservice")) {
			MiPushClientCallbackImpl pmr = new MiPushClientCallbackImpl(ctx);
			pmr.setCategory(null);
			MiPushClient.initialize(ctx, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY", pmr);
		}
	}

	private static void initShareSdk(TaurusApp ctx) {
		ShareSDK.initSDK(ctx);
		// ShareSDK is initialized before TPAcount starts logging in. Login messages reach
		// loginCallback.
		new TPAcount(ctx, loginCallback).login();
	}

	private static void initTrack(Context ctx) {

        MobclickAgent.setDebugMode(true);
        // The first-launch event is tracked once, and the flag is then cleared. The launch event
        // below is tracked on every startup.
        if (AppIdDataHelper.isVirgin()) {
            TrackHelper.track(ctx, TrackEvent._52_首次启动, Env.getChannel());
            AppIdDataHelper.loseVirginity();
        }
        //启动应用
        TrackHelper.track(ctx, TrackEvent._01_启动应用);

    }

	/**
	 * Set to true only by loginCallback, and never reset in this class.
	 */
	private static boolean isDoLoginReturn = false;
	private static boolean isLaunched = false;

	public static boolean isDoLoginReturn() {
		return isDoLoginReturn;
	}

	public static boolean isLaunched() {
		return isLaunched;
	}

	private static Handler.Callback loginCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 登录流程返回的消息
				case 2:
				// Cases 2 and 7 both set the flag. Returning false does not mark the message as
				// handled.
				case 7: {
					TaurusInitializer.isDoLoginReturn = true;
				}
					break;
			}

			return false;
		}

	};

}
