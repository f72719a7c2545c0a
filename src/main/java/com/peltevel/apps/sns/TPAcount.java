/*
 * Signs a user in through a third-party social platform, registers that login with the app server,
 * and signs out. login looks up the platform stored in TPAcountInfo. login(platform) either
 * reports an existing authorization or authorizes on the background executor with
 * mPlatformActionListener attached. The listener turns SDK results into messages for
 * mInnerCallBack, which shows toasts and forwards message codes to the caller's callback. On login
 * success, mInnerCallBack decides whether cached login data from the last hour can be reused or
 * the server must be called. Network and authorization work runs on one shared worker thread,
 * while messages travel through UIHandler.
 */
package com.peltevel.apps.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.TPLoginResult;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.DateUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TPAcount {

    /**
     * A single worker thread shared by all instances, so authorization, server login and logout
     * calls run one at a time in submission order.
     */
    private static final Executor mExecutor = Executors.newSingleThreadScheduledExecutor();
    public static final int MSG_USERID_FOUND = 1;
    public static final int MSG_LOGIN_SUCCESS = 2;
    public static final int MSG_AUTH_CANCEL = 3;
    public static final int MSG_AUTH_ERROR = 4;
    public static final int MSG_AUTH_COMPLETE = 5;
    public static final int MSG_LOGOUT = 6;
    public static final int MSG_LOGIN_FAIL = 7;
    /**
     * One hour in milliseconds (60 × 60 × 1000), the age limit for reusing cached login data.
     */
    private static final long HOUR = 3600000;

    private Context mCtx;
    private Handler.Callback mOutCallBack;

    public TPAcount(Context mCtx, Handler.Callback mCallback) {
        this.mCtx = mCtx;
        this.mOutCallBack = mCallback;
    }

    /**
     * Maps "m" to "0", "f" to "1", and anything else, null included, to "2".
     */
    private static String generateGenderId(String gender) {
        if (StringUtils.equals(gender, "m")) {
            return "0";
        }
        else if (StringUtils.equals(gender, "f")) {
            return "1";
        }
        else {
            return "2";
        }
    }

    /**
     * Converts the SDK platform name to the server's type string for the four known platforms. Any
     * other name, or null, is returned unchanged.
     */
    private static String generatePlatformType(String platformName) {
        String platformType = platformName;
        if (StringUtils.equals(SinaWeibo.NAME, platformName)) {
            platformType = "s_weibo";
        }
        else if (StringUtils.equals(Douban.NAME, platformName)) {
            platformType = "douban";
        }
        else if (StringUtils.equals(Wechat.NAME, platformName)) {
            platformType = "weixin";
        }
        else if (StringUtils.equals(QZone.NAME, platformName)) {
            platformType = "qq";
        }
        return platformType;
    }

    /**
     * Rebuilds a platform object from the platform name stored for the current login. Returns null
     * when that name is absent or matches none of the four supported platforms.
     */
    private static Platform getRecordPlatform(Context ctx) {
        Platform record = null;
        String platformName = TPAcountInfo.getCurrentValueStr(ctx, TPAcountInfo.LoginCacheKey.登录平台Name);
        if (StringUtils.equals(SinaWeibo.NAME, platformName)) {
            record = new SinaWeibo(ctx);
        }
        else if (StringUtils.equals(Douban.NAME, platformName)) {
            record = new Douban(ctx);
        }
        else if (StringUtils.equals(Wechat.NAME, platformName)) {
            record = new Wechat(ctx);
        }
        else if (StringUtils.equals(QZone.NAME, platformName)) {
            record = new QZone(ctx);
        }
        return record;
    }

    /**
     * Returns false when no platform is recorded; otherwise the platform's own validity check
     * decides.
     */
    public boolean isValid() {
        Platform record = TPAcount.getRecordPlatform(mCtx);
        return record != null ? record.isValid() : false;
    }

    public void login() {
        Platform record = TPAcount.getRecordPlatform(mCtx);
        if (record != null) {
            login(record);
        }
        else {
            // With no recorded platform, the stale current-user data is cleared and the caller
            // gets MSG_LOGIN_FAIL.
            TPAcountInfo.removeCurrentUserData(mCtx);
            UIHandler.sendEmptyMessage(MSG_LOGIN_FAIL, mOutCallBack);
        }
    }

    public void login(final Platform platform) {
        // An authorized platform with a stored user ID skips authorization. Both messages go to
        // the inner callback, and the second one runs the cache check in doLoginPlatformSuccess.
        if (platform.isValid() && platform.getDb().getUserId() != null) {
            // already authorized
            UIHandler.sendMessage(
                    Message.obtain(null, TPAcount.MSG_USERID_FOUND, platform), mInnerCallBack);
            UIHandler
                    .sendMessage(Message.obtain(null, TPAcount.MSG_LOGIN_SUCCESS, platform),
                            mInnerCallBack);
        }
        else {
            // 添加平台的登陆动作
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // 设置监听处理授权回调结果
                    platform.setPlatformActionListener(mPlatformActionListener);
                    // true不使用SSO授权，false使用SSO授权
                    platform.SSOSetting(true);
                    // authorize runs only after the listener is set, so its result reaches
                    // mInnerCallBack.
                    platform.authorize();
                }
            });
        }
    }

    /**
     * Builds the exit request parameters on the calling thread and clears the local account and
     * data at once. The server request is then sent on the worker thread.
     */
    public void logout() {
        LinkedHashMap<String, String> exitParams = new LinkedHashMap<String, String>();
        exitParams.put("cmd", "exit");
        final LinkedHashMap<String, String> finalExitParams = HttpUtil.addDefaultQueryParams(exitParams);
        removeAccount(true);
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ServerHelper.logout(finalExitParams);
            }
        });
    }

    /**
     * Does nothing when no platform is recorded. With isAllRemove, the current-user data is
     * cleared and MSG_LOGOUT goes through the inner callback, which shows a toast and forwards it.
     * Otherwise only this platform's stored record is removed and no message is sent.
     */
    void removeAccount(boolean isAllRemove) {
        Platform platform = TPAcount.getRecordPlatform(mCtx);
        if (platform != null) {
            platform.removeAccount();
            if (isAllRemove) {
                TPAcountInfo.removeCurrentUserData(mCtx);
                UIHandler.sendEmptyMessage(MSG_LOGOUT, mInnerCallBack);
            }
            else {
                TPAcountInfo.removeUserData(mCtx, platform);
            }
        }
    }

    /**
     * Receives every internal message. For most codes it shows a toast and forwards the same code
     * to mOutCallBack. MSG_LOGIN_SUCCESS instead runs doLoginPlatformSuccess, so the caller hears
     * of success only after the cache check. Unknown codes are ignored.
     */
    private final Handler.Callback mInnerCallBack = new Handler.Callback() {

        private void doLoginPlatformSuccess(final Platform platform) {
            final PlatformDb db = platform.getDb();
            long currentTime = System.currentTimeMillis();
            // A cache is valid when its user ID equals the platform's and its login time is under
            // an hour old. For example, a login 30 minutes ago gives 1,800,000 ms, which is below
            // 3,600,000.
            boolean isCurrentCacheValid = StringUtils.equals(db.getUserId(),
                    TPAcountInfo.getCurrentValueStr(mCtx, TPAcountInfo.LoginCacheKey.登录平台UserId))
                    && (currentTime -
                            TPAcountInfo.getCurrentValueL(mCtx, TPAcountInfo.LoginCacheKey.登录时间)) < HOUR;
            boolean isRecordCacheValid = StringUtils.equals(db.getUserId(),
                    TPAcountInfo.getRecordValueStr(mCtx, TPAcountInfo.LoginCacheKey.登录平台UserId, platform))
                    && (currentTime -
                            TPAcountInfo.getRecordValueL(mCtx, TPAcountInfo.LoginCacheKey.登录时间, platform)) < HOUR;
            // If the current cache is stale but the per-platform record is fresh, the record is
            // restored as current without contacting the server.
            if (!isCurrentCacheValid && isRecordCacheValid) {
                TPAcountInfo.recordCoverCurrent(mCtx, platform);
                UIHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS, mOutCallBack);
            }
            else if (!isCurrentCacheValid && !isRecordCacheValid) {
                // With both caches stale, the profile and token are sent to the server on the
                // worker thread. The result is stored, and success or failure is reported to the
                // caller.
                mExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // current invalid & record invalid then call http and
                        // put into record
                        // gender:0表示男，1表示女，2表示保密
                        JSONObject tpiExtra1 = new JSONObject();
                        JSONObject tpiExtra2 = new JSONObject();
                        try {
                            tpiExtra1.put("profileImage",
                                    db.getUserIcon());
                            tpiExtra1.put("gender",
                                    TPAcount.generateGenderId(db.getUserGender()));
                            tpiExtra2.put("oauth_token_secret",
                                    db.getTokenSecret());
                            tpiExtra2.put("expired",
                                    DateUtil.FORMATTER8.format(db.getExpiresTime()));
                        } catch (JSONException e) {
                            // A JSON error is only printed, so the request still goes out with
                            // whatever fields were put before it.
                            e.printStackTrace();
                        }
                        TPLoginResult result = ServerHelper.tpLogin(
                                TPAcount.generatePlatformType(platform.getName()),
                                db.getUserId(), db.getUserName(), db.getToken(),
                                tpiExtra1.toString(), tpiExtra2.toString());
                        if (result != null) {
                            TPAcountInfo.putUserData(mCtx, platform, result);
                            UIHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS, mOutCallBack);
                        }
                        else {
                            UIHandler.sendEmptyMessage(MSG_LOGIN_FAIL, mOutCallBack);
                        }
                    }
                });
            }
            else {
                // A fresh current cache reports success directly, whatever the record holds.
                UIHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS, mOutCallBack);
            }
        }

        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CANCEL:
                    Toast.makeText(mCtx, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                    UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, mOutCallBack);
                    break;
                case MSG_AUTH_ERROR:
                    // The error text comes from onError; a non-empty one is appended to the
                    // auth_error message after a dash.
                    String error = (String) msg.obj;
                    String detail = StringUtils.isNotEmpty(error) ? "——" + error : "";
                    String errorInfo = mCtx.getString(R.string.auth_error) + detail;
                    Toast.makeText(mCtx, errorInfo, Toast.LENGTH_SHORT).show();
                    UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, mOutCallBack);
                    break;
                case MSG_AUTH_COMPLETE:
                    Toast.makeText(mCtx, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                    UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, mOutCallBack);
                    break;
                case MSG_LOGOUT:
                    Toast.makeText(mCtx, R.string.logout, Toast.LENGTH_SHORT).show();
                    UIHandler.sendEmptyMessage(MSG_LOGOUT, mOutCallBack);
                    break;
                case MSG_USERID_FOUND:
                    UIHandler.sendEmptyMessage(MSG_USERID_FOUND, mOutCallBack);
                    break;
                case MSG_LOGIN_SUCCESS:
                    doLoginPlatformSuccess((Platform) msg.obj);
                    break;
            }
            return false;
        }
    };
    /**
     * Translates SDK callbacks into inner messages. Only actions 1 and 8 are handled; any other
     * action is ignored, except that onError still prints the throwable.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            switch (action) {
                // 授权及获取用户信息动作
                case 1:
                case 8:
                    UIHandler.sendMessage(
                            Message.obtain(null, TPAcount.MSG_AUTH_ERROR, t != null ? t.toString()
                                    : ""), mInnerCallBack);
                    break;
            }
            if (t != null) {
                t.printStackTrace();
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            switch (action) {
                case 1:
                case 8:
                    // Completion posts MSG_AUTH_COMPLETE and then MSG_LOGIN_SUCCESS carrying the
                    // platform, which leads to the cache check and, if needed, the server login.
                    UIHandler.sendEmptyMessage(TPAcount.MSG_AUTH_COMPLETE, mInnerCallBack);
                    UIHandler.sendMessage(Message.obtain(null, TPAcount.MSG_LOGIN_SUCCESS,
                            platform), mInnerCallBack);
                    break;
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            switch (action) {
                case 1:
                case 8:
                    UIHandler.sendEmptyMessage(TPAcount.MSG_AUTH_CANCEL, mInnerCallBack);
                    break;
            }
        }
    };
}
