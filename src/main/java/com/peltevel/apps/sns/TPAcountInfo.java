/*
 * Keeps login records in the private preference file "taurus_login_record", in two layers. The
 * first is a set of unsuffixed "current" entries for the most recent user. The second is a copy of
 * each entry per account, keyed with the suffix "_<platformName>_<platformUserId>". putUserData
 * writes both layers at once. recordCoverCurrent copies one account's stored copies back over the
 * current entries. removeCurrentUserData clears only the current layer, while removeUserData
 * clears it together with that account's copies. The overloads that take a ShareSDK Platform read
 * its name and DB user id, and do nothing when the platform or its DB is null.
 */
package com.peltevel.apps.sns;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.peltevel.apps.taurus.entity.TPLoginResult;
import com.peltevel.apps.util.MD5;

import org.apache.commons.lang3.StringUtils;

public class TPAcountInfo {

	/**
	 * Each constant's key string is both the name of a current entry and the prefix of that
	 * entry's per-account copy.
	 */
	public enum LoginCacheKey {
		登录平台Name(0, "login_platform_name"), 登录平台UserId(1, "login_platform_userid"), 登录平台Name_UserId(2, "login_platform_name_plus_userid"), 苏格UserId(3, "login_taurus_userid"), 苏格Secret(4, "login_taurus_secretkey"), 苏格UVK(5, "login_taurus_uvk"), 登录时间(6, "login_time");

		public final int keyId;
		public final String key;

		private LoginCacheKey(int keyId, String key) {
			this.keyId = keyId;
			this.key = key;
		}
	}

	private static final String LOGIN_PLATFORM_NAME = LoginCacheKey.登录平台Name.key;
	private static final String LOGIN_PLATFORM_USERID = LoginCacheKey.登录平台UserId.key;
	private static final String LOGIN_PLATFORM_NAME_PLUS_USERID = LoginCacheKey.登录平台Name_UserId.key;
	private static final String LOGIN_TAURUS_USERID = LoginCacheKey.苏格UserId.key;
	private static final String LOGIN_TAURUS_SECRETKEY = LoginCacheKey.苏格Secret.key;
	private static final String LOGIN_TAURUS_UVK = LoginCacheKey.苏格UVK.key;
	private static final String LOGIN_TIME = LoginCacheKey.登录时间.key;

	/**
	 * Name of the single SharedPreferences file that every method here reads and writes.
	 */
	private static final String TAURUS_LOGIN_SPACENAME = "taurus_login_record";

	/**
	 * 根据LoginCacheKey，返回当前最近用户的值。
	 * 
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static long getCurrentValueL(Context ctx, LoginCacheKey key) {
		long result = 0;
		if (key != null) {
			SharedPreferences sp = getPreference(ctx);
			// Returns 0 for a null key or an absent entry. Only 登录时间 is written as a long, so once
			// any other key holds a string value, SharedPreferences throws ClassCastException
			// here.
			result = sp.getLong(key.key, 0);
		}
		return result;
	}

	/**
	 * 根据LoginCacheKey，返回当前最近用户的值。
	 * 
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getCurrentValueStr(Context ctx, LoginCacheKey key) {
		String result = "";
		if (key != null) {
			SharedPreferences sp = getPreference(ctx);
			// Returns "" for a null key or an absent entry. 登录时间 is stored as a long, so reading
			// it through this method throws ClassCastException once it has been written.
			result = sp.getString(key.key, "");
		}
		return result;
	}

	private static SharedPreferences getPreference(Context ctx) {
		// MODE_PRIVATE keeps the file readable only by this app. Current entries and per-account
		// copies share this one namespace.
		return ctx.getSharedPreferences(TAURUS_LOGIN_SPACENAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取最近登陆之后，根据指定Key查询对应值。
	 * 
	 * @param ctx
	 * @param recentKey
	 * @param platform
	 * @return
	 */
	static long getRecordValueL(Context ctx, LoginCacheKey recentKey, Platform platform) {
		long result = 0;
		if (platform != null) {
			PlatformDb pdb = platform.getDb();
			if (pdb != null) {
				// A null platform or DB returns 0 without opening preferences.
				result = getRecordValueL(ctx, recentKey, platform.getName(), pdb.getUserId());
			}
		}
		return result;
	}

	/**
	 * 读取最近登陆之后，根据指定Key查询对应值。
	 * 
	 * @param ctx
	 * @param recentKey
	 * @param platformName
	 * @param platformUserId
	 * @return
	 */
	private static long getRecordValueL(Context ctx, LoginCacheKey recentKey, String platformName, String platformUserId) {
		long result = 0;
		// A null key, or a blank name or id, returns the default 0 instead of building a key.
		if (recentKey != null && StringUtils.isNotBlank(platformName) && StringUtils.isNotBlank(platformUserId)) {
			SharedPreferences sp = getPreference(ctx);

			String mixStr = platformName + "_" + platformUserId;
			// Example: key 登录时间 ("login_time"), platform name "P" and user id "42" give the
			// preference key "login_time_P_42", matching what putUserData writes.
			result = sp.getLong(recentKey.key + "_" + mixStr, 0);

		}
		return result;
	}

	/**
	 * 读取最近登陆之后，根据指定Key查询对应值。
	 * 
	 * @param ctx
	 * @param recentKey
	 * @param platform
	 * @return
	 */
	static String getRecordValueStr(Context ctx, LoginCacheKey recentKey, Platform platform) {
		String result = "";
		if (platform != null) {
			PlatformDb pdb = platform.getDb();
			// Same path as the long variant, returning "" when the platform or DB is null.
			if (pdb != null)
				result = getRecordValueStr(ctx, recentKey, platform.getName(), pdb.getUserId());
		}
		return result;
	}

	/**
	 * 读取最近登陆之后，根据指定Key查询对应值。
	 * 
	 * @param ctx
	 * @param recentKey
	 * @param platformName
	 * @param platformUserId
	 * @return
	 */
	private static String getRecordValueStr(Context ctx, LoginCacheKey recentKey, String platformName, String platformUserId) {
		String result = "";
		if (recentKey != null && StringUtils.isNotBlank(platformName) && StringUtils.isNotBlank(platformUserId)) {
			SharedPreferences sp = getPreference(ctx);

			String mixStr = platformName + "_" + platformUserId;
			// Absent entries give "", which recordCoverCurrent then writes into the current layer.
			result = sp.getString(recentKey.key + "_" + mixStr, "");
		}
		return result;
	}

	static void putUserData(Context ctx, Platform platform, TPLoginResult loginResultInfo) {
		if (platform != null) {
			PlatformDb pdb = platform.getDb();
			// Nothing is stored unless the login result carries a non-blank u (stored as the
			// 苏格UserId value) and s (stored as the 苏格Secret value).
			if (pdb != null && loginResultInfo != null && StringUtils.isNotBlank(loginResultInfo.u) && StringUtils.isNotBlank(loginResultInfo.s)) {
				putUserData(ctx, platform.getName(), pdb.getUserId(), loginResultInfo.u, loginResultInfo.s);
			}
		}
	}

	private static synchronized void putUserData(Context ctx, String platformName, String platformUserId, String taurusId, String secretKey) {
		SharedPreferences sp = getPreference(ctx);
		SharedPreferences.Editor edit = sp.edit();

		String mixStr = platformName + "_" + platformUserId;
		// The UVK is the MD5 of secret + taurusId + the secret from index 13 to its end. With a
		// 20-character secret, the tail is its last 7 characters; a secret of 13 characters or
		// fewer adds an empty tail, because StringUtils.substring returns "" when start is at or
		// past the end.
		String encryptStr = MD5.encrypt(secretKey + taurusId + StringUtils.substring(secretKey, 13, StringUtils.length(secretKey)));
		// The same timestamp goes into both layers, so the current 登录时间 and this account's copy
		// match.
		long currentTimeMillis = System.currentTimeMillis();

		// 单一缓存数据
		edit.putString(LoginCacheKey.登录平台Name.key, platformName);
		edit.putString(LoginCacheKey.登录平台UserId.key, platformUserId);
		edit.putString(LoginCacheKey.登录平台Name_UserId.key, mixStr);
		edit.putString(LoginCacheKey.苏格UserId.key, taurusId);
		edit.putString(LoginCacheKey.苏格Secret.key, secretKey);
		edit.putString(LoginCacheKey.苏格UVK.key, encryptStr);
		edit.putLong(LoginCacheKey.登录时间.key, currentTimeMillis);

		// 追加的拼接平台名和UserId的缓存数据
		String mixKey = "_" + mixStr;

		// These per-account copies are what getRecordValueStr, getRecordValueL and
		// recordCoverCurrent read back later.
		edit.putString(LoginCacheKey.登录平台Name.key + mixKey, platformName);
		edit.putString(LoginCacheKey.登录平台UserId.key + mixKey, platformUserId);
		edit.putString(LoginCacheKey.登录平台Name_UserId.key + mixKey, mixStr);
		edit.putString(LoginCacheKey.苏格UserId.key + mixKey, taurusId);
		edit.putString(LoginCacheKey.苏格Secret.key + mixKey, secretKey);
		edit.putString(LoginCacheKey.苏格UVK.key + mixKey, encryptStr);
		edit.putLong(LoginCacheKey.登录时间.key + mixKey, currentTimeMillis);

		// commit writes both layers in one synchronous batch, so a read made after this returns
		// sees the new values.
		edit.commit();
	}

	static void recordCoverCurrent(Context ctx, Platform platform) {
		if (platform != null) {
			PlatformDb pdb = platform.getDb();
			if (pdb != null) {
				recordCoverCurrent(ctx, platform.getName(), pdb.getUserId());
			}
		}
	}

	private static synchronized void recordCoverCurrent(Context ctx, String platformName, String platformUserId) {
		SharedPreferences sp = getPreference(ctx);
		SharedPreferences.Editor edit = sp.edit();

		// If this account was never stored, or its name or id is blank, every lookup returns "" or
		// 0. The current entries are then overwritten with those defaults rather than removed.
		edit.putString(LoginCacheKey.登录平台Name.key, getRecordValueStr(ctx, LoginCacheKey.登录平台Name, platformName, platformUserId));
		edit.putString(LoginCacheKey.登录平台UserId.key, getRecordValueStr(ctx, LoginCacheKey.登录平台UserId, platformName, platformUserId));
		edit.putString(LoginCacheKey.登录平台Name_UserId.key, getRecordValueStr(ctx, LoginCacheKey.登录平台Name_UserId, platformName, platformUserId));
		edit.putString(LoginCacheKey.苏格UserId.key, getRecordValueStr(ctx, LoginCacheKey.苏格UserId, platformName, platformUserId));
		edit.putString(LoginCacheKey.苏格Secret.key, getRecordValueStr(ctx, LoginCacheKey.苏格Secret, platformName, platformUserId));
		edit.putString(LoginCacheKey.苏格UVK.key, getRecordValueStr(ctx, LoginCacheKey.苏格UVK, platformName, platformUserId));
		edit.putLong(LoginCacheKey.登录时间.key, getRecordValueL(ctx, LoginCacheKey.登录时间, platformName, platformUserId));
		edit.commit();
	}

	/**
	 * Per-account copies are left in place, so recordCoverCurrent can later restore the same
	 * account.
	 */
	static synchronized void removeCurrentUserData(Context ctx) {
		SharedPreferences sp = getPreference(ctx);
		SharedPreferences.Editor edit = sp.edit();

		// 单一缓存数据
		edit.remove(LoginCacheKey.登录平台Name.key);
		edit.remove(LoginCacheKey.登录平台UserId.key);
		edit.remove(LoginCacheKey.登录平台Name_UserId.key);
		edit.remove(LoginCacheKey.苏格UserId.key);
		edit.remove(LoginCacheKey.苏格Secret.key);
		edit.remove(LoginCacheKey.苏格UVK.key);
		edit.remove(LoginCacheKey.登录时间.key);

		edit.commit();
	}

	static void removeUserData(Context ctx, Platform platform) {
		if (platform != null) {
			PlatformDb pdb = platform.getDb();
			if (pdb != null) {
				removeUserData(ctx, platform.getName(), pdb.getUserId());
			}
		}
	}

	private static synchronized void removeUserData(Context ctx, String platformName, String platformUserId) {
		SharedPreferences sp = getPreference(ctx);
		SharedPreferences.Editor edit = sp.edit();

		// The current entries are removed whichever account they hold. After that, only this
		// account's copies are removed; other accounts' copies stay.
		edit.remove(LoginCacheKey.登录平台Name.key);
		edit.remove(LoginCacheKey.登录平台UserId.key);
		edit.remove(LoginCacheKey.登录平台Name_UserId.key);
		edit.remove(LoginCacheKey.苏格UserId.key);
		edit.remove(LoginCacheKey.苏格Secret.key);
		edit.remove(LoginCacheKey.苏格UVK.key);
		edit.remove(LoginCacheKey.登录时间.key);
		String mixKey = "_" + platformName + "_" + platformUserId;

		edit.remove(LoginCacheKey.登录平台Name.key + mixKey);
		edit.remove(LoginCacheKey.登录平台UserId.key + mixKey);
		edit.remove(LoginCacheKey.登录平台Name_UserId.key + mixKey);
		edit.remove(LoginCacheKey.苏格UserId.key + mixKey);
		edit.remove(LoginCacheKey.苏格Secret.key + mixKey);
		edit.remove(LoginCacheKey.苏格UVK.key + mixKey);
		edit.remove(LoginCacheKey.登录时间.key + mixKey);

		edit.commit();
	}

}
