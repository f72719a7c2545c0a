/*
 * Stand-in for the ShareSDK class of the same name: the signed-in account of one platform, kept in
 * a private preferences file per platform. Every value is null (0 for the expiry) when no account
 * is signed in; icon, gender and token secret are always null.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String TOKEN = "token";
    private static final String EXPIRES_TIME = "expires_time";

    private final SharedPreferences sp;

    PlatformDb(Context context, String platformName) {
        sp = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    void putAccount(String userId, String userName, String token, long expiresTime) {
        sp.edit().putString(USER_ID, userId).putString(USER_NAME, userName).putString(TOKEN, token)
                .putLong(EXPIRES_TIME, expiresTime).commit();
    }

    void removeAccount() {
        sp.edit().clear().commit();
    }

    public String getUserId() {
        return sp.getString(USER_ID, null);
    }

    public String getUserName() {
        return sp.getString(USER_NAME, null);
    }

    public String getToken() {
        return sp.getString(TOKEN, null);
    }

    public long getExpiresTime() {
        return sp.getLong(EXPIRES_TIME, 0);
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }

    public String getTokenSecret() {
        return null;
    }
}
