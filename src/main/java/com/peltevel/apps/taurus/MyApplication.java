/*
 * Sets up process-wide helpers when the app process starts: onCreate first stores the context in
 * ctx and initialises logging, preferences and HTTP with values from Constants, makes sure a
 * device id is stored, then starts Xiaomi push.
 */
package com.peltevel.apps.taurus;

import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.util.DataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SPDataUtil;
import com.peltevel.apps.util.SystemUtil;

import org.apache.commons.lang3.StringUtils;

public class MyApplication extends Application {

    public static int sAppVersionCode;

    public static Context ctx;

    private void commonInit() {
        ctx = this;
        Logger.setIsLog(Constants.APP_CHANNEL);
        SPDataUtil.init(ctx, Constants.APP_ID);
        HttpUtil.init(ctx, Constants.SERVER_DOMAIN, Constants.PICTURE_DOMAIN);

        // StringUtils.isBlank treats null, empty and whitespace-only alike, so a fresh id is
        // generated only when none is stored yet.
        if (StringUtils.isBlank(DataHelper.getUniqueId())) {
            DataHelper.storeUniqueId(SystemUtil.getUniqueId(ctx));
        }

        Logger.d(Constants.LOG_TAG, "设备mid: " + DataHelper.getUniqueId());
    }

    private void initMiPush() {
        String packageName = getPackageName();
        // Initialisation is skipped while the package's ":pushservice" process service is already
        // running.
        if (!SystemUtil.isServiceRunning(this, packageName + ":pushservice")) {
            MiPushClientCallbackImpl miPushClientCallback = new MiPushClientCallbackImpl(this);
            miPushClientCallback.setCategory(null);
            MiPushClient.initialize(this, Constants.MIPUSH_APP_ID, Constants.MIPUSH_APP_KEY, miPushClientCallback);
            Logger.d(Constants.LOG_TAG, "初始化小米推送服务成功。");
        } else {
            Logger.d(Constants.LOG_TAG, "小米推送服务正在运行，未做重复初始化。");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        commonInit();
        initMiPush();
    }
}
