/*
 * Stores key-value data in three private SharedPreferences files named from the app id, the user
 * id, and the app id plus "_events". init must run first, since every method reads the static
 * Context and file names it sets. Getters and removers return the default or an empty string for a
 * null or empty key, while setters write whatever key they are given.
 */
package com.peltevel.apps.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

public class SPDataUtil {

    private static Context ctx = null;
    private static String appId = null;
    private static String userId = null;
    private static String appIdEvent = null;

    /**
     * Reading a key that was stored as a string throws ClassCastException, because
     * SharedPreferences enforces the stored type.
     */
    public static int getAppIdData(String key, int defaultValue) {
        int result = defaultValue;
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(appId, Context.MODE_PRIVATE);
            result = sharedPreferences.getInt(key, defaultValue);
        }
        return result;
    }

    public static String getAppIdData(String key, String defaultValue) {
        String result = defaultValue;
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(appId, Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, defaultValue);
        }
        return result;
    }

    /**
     * Missing keys yield an empty string rather than null.
     */
    public static String getEvent(String key) {
        String result = "";
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(appIdEvent, Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, "");
        }
        return result;
    }

    /**
     * Reads the same file as getAppIdData when init received no user id.
     */
    public static String getUserIdData(String key, String defaultValue) {
        String result = defaultValue;
        if (!StringUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(userId, Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, defaultValue);
        }
        return result;
    }

    public static void init(Context context, String appId, String userId) {
        SPDataUtil.ctx = context;
        SPDataUtil.appId = appId;
        // An empty user id falls back to the app id, so user data and app data then share one
        // file, and a key written through either set of methods is visible to the other.
        if (!StringUtils.isNotEmpty(userId)) {
            userId = appId;
        }
        SPDataUtil.userId = userId;
        // The "_events" suffix keeps event entries in a file separate from the app data.
        SPDataUtil.appIdEvent = appId + "_events";
    }

    public static String removeAppIdData(String key) {
        String result = "";
        if (StringUtils.isEmpty(key))
            return result;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(appId, Context.MODE_PRIVATE);
        // Reads the old value before removal so it can be returned; a key stored through the int
        // setter makes getString throw ClassCastException.
        result = sharedPreferences.getString(key, "");
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        sharedPreferences.edit().remove(key).commit();
        return result;
    }

    public static String removeEvent(String key) {
        String result = "";
        if (StringUtils.isEmpty(key))
            return result;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(appIdEvent, Context.MODE_PRIVATE);
        result = sharedPreferences.getString(key, "");
        sharedPreferences.edit().remove(key).commit();
        return result;
    }

    public static String removeUserIdData(String key) {
        String result = "";
        if (StringUtils.isEmpty(key))
            return result;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(userId, Context.MODE_PRIVATE);
        result = sharedPreferences.getString(key, "");
        sharedPreferences.edit().remove(key).commit();
        return result;
    }

    public static void setAppIdData(String key, int data) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(appId, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, data).commit();
    }

    public static void setAppIdData(String key, String data) {
        // A null value is stored as an empty string, so a later get returns "" rather than the
        // default.
        if (data == null) {
            data = "";
        }
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(appId, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, data).commit();
    }

    public static void setEvent(String key, String data) {
        if (data == null) {
            data = "";
        }
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(appIdEvent, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, data).commit();
    }

    public static void setUserIdData(String key, String data) {
        if (data == null) {
            data = "";
        }
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(userId, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, data).commit();
    }
}
