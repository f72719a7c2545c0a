/*
 * Holds process-wide screen, font and SDK values in static fields that initConfigs fills from a
 * Context. It caches the DisplayMetrics first, then the density read from them, then the screen
 * size with its ratio and width scales, then three Roboto typefaces loaded from assets, and
 * finally a registered IWXAPI instance. The obtain methods are lazy getters: each fills its field
 * on the first call and returns the cached value afterwards, so they also work before initConfigs.
 * The notification-launch flag is volatile, so a value set on one thread is seen on others.
 */
package com.peltevel.apps.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peltevel.apps.util.SystemUtil;

public class Configs {
    /**
     * Design widths the scales are measured against: a 1080-pixel-wide screen gives wScale640 =
     * 1.6875 and wScale720 = 1.5.
     */
    public static final float INIT_WIDTH_720 = 720F;
    public static final float INIT_WIDTH_640 = 640F;

    private static float density;
    private static DisplayMetrics displayMetric;
    public static float devicePointWidth;
    public static float devicePointHeight;
    public static float deviceHWScale;
    public static float wScale640;
    public static float wScale720;
    private static IWXAPI weixinApi;
    public static Typeface robotoLight;
    public static Typeface robotoRegular;
    public static Typeface robotoThin;
    private static volatile boolean isNotificationLaunch = false;

    public static void initConfigs(Context context) {
        // Metrics come before density because obtainDensity reads displayMetric.
        obtainDisplayMetrics(context);
        obtainDensity(context);
        initDisplays(context);
        initFonts(context);
        obtainWeixinApi(context);
    }

    private static void initDisplays(Context context) {
        Point deviceWidthAndHeight = SystemUtil.getDevicePoint(context);
        devicePointWidth = deviceWidthAndHeight.x;
        devicePointHeight = deviceWidthAndHeight.y;
        // Float division, e.g. 1920 / 1080 ≈ 1.78 on a portrait screen.
        deviceHWScale = devicePointHeight / devicePointWidth;
        wScale640 = devicePointWidth / INIT_WIDTH_640;
        wScale720 = devicePointWidth / INIT_WIDTH_720;
    }
    private static void initFonts(Context context) {
        AssetManager assets = context.getAssets();
        robotoLight = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf");
        robotoRegular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
        robotoThin = Typeface.createFromAsset(assets, "fonts/Roboto-Thin.ttf");
    }
    public static boolean isNotificationLaunch() {
        return isNotificationLaunch;
    }
    public static float obtainDensity(Context context) {
        // Zero or less means not yet read, so the density is copied from the metrics only once.
        if (density <= 0) {
            if (displayMetric == null)
                obtainDisplayMetrics(context);
            density = displayMetric.density;
        }
        return density;
    }
    public static DisplayMetrics obtainDisplayMetrics(Context context) {
        if (displayMetric == null) {
            displayMetric = SystemUtil.getDisplayMetrics(context);
        }
        return displayMetric;
    }
    public static IWXAPI obtainWeixinApi(Context context) {
        if (weixinApi == null) {
            // Created and registered only on the first call; later calls return that same
            // instance.
            weixinApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
            weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        return weixinApi;
    }
    public static void setIsNotificationLaunch(boolean isNotificationLaunch) {
        Configs.isNotificationLaunch = isNotificationLaunch;
    }
}
