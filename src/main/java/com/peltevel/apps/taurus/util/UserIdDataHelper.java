/*
 * Caches per-user data through SPDataUtil: a weather attire JSON per city stamped with save time,
 * style setting and a datetime, a keyword list JSON, and a JSON map from order id to a status
 * number. Readers parse these back and treat a missing or unparsable entry as absent. Both
 * order-status writers read, modify and rewrite the same map while holding the class lock, so they
 * do not overwrite each other's changes.
 */
package com.peltevel.apps.taurus.util;

import android.os.AsyncTask;
import android.widget.Toast;

import com.peltevel.apps.AppException;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.SPDataUtil;
import com.peltevel.apps.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserIdDataHelper {

	/**
	 * Prefix of the weather cache key; the current city name, or the default one, is appended, so
	 * each city has its own entry.
	 */
	private static final String CACHE_WEATHER_ATTIRE = "weather_attire_";

	private static final String CACHE_KEYWORD_LIST = "keyword_list";

	private static final String ORDERS_STATUS = "orders_status";

	/**
	 * Returns true only when the cached entry was saved with the current style setting, its
	 * datetime passes DateUtil.isTimeTo2030, and it is less than one hour old (1*60*60*1000 =
	 * 3,600,000 ms).
	 */
	public static boolean checkWeatherAttire() {
		String key = CACHE_WEATHER_ATTIRE + AppIdDataHelper.getCityNameOrDefault();
		String data = SPDataUtil.getUserIdData(key, "");

		boolean flag = false;
		if (!StringUtils.isBlank(data)) {
			// A limit of 4 keeps any separator inside the JSON in the last piece; fewer than four
			// pieces means a malformed entry.
			String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "_自定义分割符_", 4);
			if (splits != null && splits.length == 4) {
				String settingStyle = AppIdDataHelper.getSettingStyle();
				// A null or empty style is compared as "", matching how storeWeatherAttire writes
				// it.
				settingStyle = !StringUtils.isNotEmpty(settingStyle) ? "" : settingStyle;
				if (StringUtils.equals(splits[1], settingStyle)) {
					flag = DateUtil.isTimeTo2030(splits[2]) && System.currentTimeMillis() - Long.valueOf(splits[0]) < 1 * 60 * 60 * 1000;
				}
			}
		}
		return flag;
	}

	public static Keywords getKeywords() {
		Keywords list = null;
		String json = SPDataUtil.getUserIdData(CACHE_KEYWORD_LIST, "");
		if (!StringUtils.isBlank(json)) {
			try {
				list = JsonUtil.parseJson(json, Keywords.class);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns the cached status for oid if present, else the status passed in; an empty or
	 * unparsable cache also yields the passed status.
	 */
	public static int getOrderStatus(String oid, int status) {
		String json = SPDataUtil.getUserIdData(ORDERS_STATUS, "");

		if (Env.isDebug()) {
			ToastUtil.showToast(TaurusInitializer.getApp(), "取得本地缓存的订单状态[orderId=" + oid + "][json=" + json + "]",
					Toast.LENGTH_SHORT);
		}

		Map<String, Integer> map = null;
		try {
			map = JsonUtil.parseJsonToMap(json);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (map != null && map.containsKey(oid)) {
			return map.get(oid);
		}
		return status;
	}

	public static WeatherAttire getWeatherAttrie() {
		WeatherAttire attire = null;
		String key = CACHE_WEATHER_ATTIRE + AppIdDataHelper.getCityNameOrDefault();
		String data = SPDataUtil.getUserIdData(key, "");
		if (!StringUtils.isBlank(data)) {
			// Reads the same entry as checkWeatherAttire but does no freshness or style check;
			// callers check freshness separately.
			String[] splits = StringUtils.splitByWholeSeparatorPreserveAllTokens(data, "_自定义分割符_", 4);
			if (splits != null && splits.length == 4 && StringUtils.isNotEmpty(splits[3])) {
				try {
					attire = JsonUtil.parseJson(splits[3], WeatherAttire.class);
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}
		return attire;
	}

	/**
	 * 存储关键词
	 */
	public static void storeKeywords(String data) {
		SPDataUtil.setUserIdData(CACHE_KEYWORD_LIST, data);
	}

	/**
	 * 存储缓存 data
	 */
	public static void storeWeatherAttire(String data, String datetime) {
		if (StringUtils.isEmpty(data) || StringUtils.isEmpty(datetime)) {
			return;
		}

		String settingStyle = AppIdDataHelper.getSettingStyle();
		settingStyle = !StringUtils.isNotEmpty(settingStyle) ? "" : settingStyle;
		String key = CACHE_WEATHER_ATTIRE + AppIdDataHelper.getCityNameOrDefault();
		// Format is save time in ms, style, datetime and JSON joined by the separator, the layout
		// the readers split into four pieces.
		String value = System.currentTimeMillis() + "_自定义分割符_" + settingStyle + "_自定义分割符_" + datetime
				+ "_自定义分割符_" + data;
		SPDataUtil.setUserIdData(key, value);
	}

	/**
	 * Marks one order as status 7 in the cache; synchronized on the class, the same lock the array
	 * overload takes.
	 */
	public static synchronized void updateOrderStatus(String oid) {
		String json = SPDataUtil.getUserIdData(ORDERS_STATUS, "");

		if (Env.isDebug()) {
			ToastUtil.showToast(TaurusInitializer.getApp(), "本地缓存的订单状态[json=" + json + "]", Toast.LENGTH_SHORT);
		}

		Map<String, Integer> map = null;
		try {
			map = JsonUtil.parseJsonToMap(json);
		} catch (AppException e) {
			e.printStackTrace();
		}
		// Either a parse exception or a null result starts from an empty map, so the first write
		// creates the cache.
		if (map == null) {
			map = new HashMap<String, Integer>();
		}

		map.put(oid, 7);

		try {
			// If serialization fails, json still holds the string read earlier, so the old cache
			// is written back unchanged.
			json = JsonUtil.writeJson(map);
		} catch (AppException e) {
			e.printStackTrace();
		}

		if (Env.isDebug()) {
			ToastUtil.showToast(TaurusInitializer.getApp(), "更新本地缓存的订单状态[orderId=" + oid + "][json=" + json + "]",
					Toast.LENGTH_SHORT);
		}

		SPDataUtil.setUserIdData(ORDERS_STATUS, json);
	}

	/**
	 * Runs on the thread pool and returns at once; entries whose incoming order already reports
	 * status 7 are dropped from the cache.
	 */
	public static void updateOrderStatus(final Order[] orders) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voidParams) {
				synchronized (UserIdDataHelper.class) {
				String json = SPDataUtil.getUserIdData(ORDERS_STATUS, "");

				if (Env.isDebug()) {
					ToastUtil.showToast(TaurusInitializer.getApp(), "本地缓存的订单状态[json=" + json + "]", Toast.LENGTH_SHORT);
				}

				Map<String, Integer> map = null;
				try {
					map = JsonUtil.parseJsonToMap(json);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (map == null) {
					map = new HashMap<String, Integer>();
				}

				for (int i = 0; i < orders.length; i++) {
					if (orders[i].status == 7) {
						map.remove(orders[i].oid);
					}
				}

				try {
					json = JsonUtil.writeJson(map);
				} catch (AppException e) {
					e.printStackTrace();
				}

				if (Env.isDebug()) {
					ToastUtil.showToast(TaurusInitializer.getApp(), "更新本地缓存的订单状态[json=" + json + "]",
							Toast.LENGTH_SHORT);
				}

				SPDataUtil.setUserIdData(ORDERS_STATUS, json);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
