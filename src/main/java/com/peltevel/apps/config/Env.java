/*
 * Keeps app-wide identity values in static fields, namely the app id, name, version, channel, a
 * device id and a position, which HTTP code reads when building requests. init fills the device id
 * and position through their lazy obtain methods and then stores the four strings passed in.
 * getUserAgent builds the User-Agent once and caches it, so its first call must come after init.
 * Otherwise the null app id, version and channel are appended as the text null and stay in the
 * cached string.
 */
package com.peltevel.apps.config;

import android.content.Context;

import com.peltevel.apps.entity.Position;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class Env {
    public static final String LOG_TAG_APK = "Sugarlady";
    /**
     * 记录http请求信息的 log tag
     */
    public static final String LOG_TAG_HTTP = LOG_TAG_APK + "Http";
    /**
     * 记录http请求错误信息的 log tag
     */
    public static final String LOG_TAG_HTTP_ERR = LOG_TAG_APK + "HttpErr";
    private static boolean debug;
    private static String channel;
    private static String mid;
    private static Position position;
    private static String appId;
    private static String appName;
    private static String appVersion;
    private static String ua;

    /**
     * URL-encodes as UTF-8 and turns the '+' that URLEncoder writes for spaces into %20, so a
     * model name 'Nexus 5' becomes 'Nexus%205'.
     */
    private static String encode(String message) {
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return StringUtils.replace(message, "+", "%20");
    }

    public static String getAppId() {
        return appId;
    }
    public static String getAppName() {
        return appName;
    }
    public static String getAppVersion() {
        return appVersion;
    }
    public static String getChannel() {
        return channel;
    }

    /**
     * 生成HTTP请求的UA
     */
    public static String getUserAgent() {
        // Format: appId/appVersion Device/<info0> Channel/<channel> System/<info1>/<info2>, where
        // info0 to info2 are getDeviceInfo entries 0 to 2, each encoded.
        if (ua == null) {
            String[] deviceInfo = SystemUtil.getDeviceInfo();
            StringBuilder sb = new StringBuilder();
            sb.append(appId).append('/').append(appVersion);
            sb.append(' ').append("Device").append('/').append(encode(deviceInfo[0]));
            sb.append(' ').append("Channel").append('/').append(channel);
            sb.append(' ').append("System").append('/').append(encode(deviceInfo[1])).append('/').append(encode(deviceInfo[2]));
            ua = sb.toString();
        }
        return ua;
    }

    public static void init(Context context, String appId, String appName, String appVersion, String channel) {
        obtainMid(context);
        obtainPosition(context);
        Env.appId = appId;
        Env.appName = appName;
        Env.appVersion = appVersion;
        Env.channel = channel;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * 获取唯一id
     */
    public static String obtainMid(Context context) {
        // Lookup order: the in-memory value, then the one held by AppIdDataHelper, then a fresh id
        // from SystemUtil.getUniqueId, which is handed to storeMid. Blank counts as missing, not
        // only null, so a whitespace id is replaced.
        if (StringUtils.isBlank(mid)) {
            mid = AppIdDataHelper.getMid();
            if (StringUtils.isBlank(mid)) {
                mid = SystemUtil.getUniqueId(context);
                AppIdDataHelper.storeMid(mid);
            }
        }
        return mid;
    }

    /**
     * 获取位置信息
     */
    public static Position obtainPosition(Context context) {
        // Fetched once; a null result leaves the field null, so the next call tries again.
        if (position == null) {
            position = SystemUtil.getPosition(context);
        }
        return position;
    }
}
