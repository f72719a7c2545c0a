/*
 * Runs a one-shot location request through the Baidu LocationClient and turns the result into a
 * City from CityUtil's list, storing it as the app city if none is set yet. startLocation creates
 * a client and a listener that keeps that client; the listener's first callback resolves the city,
 * broadcasts the outcome on the given action, then stops the client and unregisters itself. When
 * the reported city is not in the list, the nearest city in the same province is chosen by
 * comparing great-circle angles. The resolved city is held in a static field shared by all
 * requests and read through getLoactedCity.
 */
package com.peltevel.apps.taurus.util;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LocationHelper {

	private static double ANGLE_SCALE = Math.PI / 180d;

	/**
	 * Set by every successful callback, possibly to null when no nearby city or capital is found;
	 * null before any location arrives.
	 */
	private static City city;

	public static City getLoactedCity() {
		return city;
	}

	public static void startLocation(Context context, String broadcast) {
		// Register location listener.
		LocationClient locationClient = new LocationClient(context);
		locationClient.registerLocationListener(new MyLocationListenner(
				context, locationClient, broadcast));
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		//设置是否使用gps
		option.setAddrType("all");
		//设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		option.disableCache(false);
		option.setPriority(2);
		locationClient.setLocOption(option);
		locationClient.start();
		// The listener's first callback stops the client, so each call to startLocation yields at
		// most one result.
		locationClient.requestLocation();
	}

	public static void unRegisterLocationLocation(LocationClient locationClient,
			BDLocationListener myLocationListener) {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			// 终止定位广播
			locationClient.unRegisterLocationListener(myLocationListener);
		}
	}

	/**
	 * Compares only cities whose province text appears in the reported province and keeps the one
	 * with the largest cosine, meaning the smallest angle and thus the shortest distance; falls
	 * back to the provincial capital when no city matches.
	 */
	private static City 取得附近城市(String name, double longitude, double latitude,
			String province) {
		City city = null;
		Map<City, Double> distCosMap = new HashMap<City, Double>();

		for (City itemCity : CityUtil.nonHotCities) {
			if (StringUtils.containsIgnoreCase(province, itemCity.province)) {
				// CityUtil's table gives each city's latitude first, so it sits in City.longitude.
				double cos = 计算两点与球心的半径夹角的余弦(longitude, latitude,
						itemCity.latitude, itemCity.longitude);
				distCosMap.put(itemCity, cos);
				Logger.d(LocationHelper.class, "找到一个同省城市：" + itemCity.name
						+ "，cos=" + cos);

				if (city == null) {
					city = itemCity;
				} else if (cos > distCosMap.get(city)) {
					city = itemCity;
				}
			}
		}

		if (city == null) {
			city = CityUtil.getProvincialCapital(province);
		}

		return city;
	}

	/**
	 * Spherical law of cosines for the central angle between two points given in degrees; e.g. the
	 * same point gives cos²(lat)+sin²(lat)=1, and two equator points 90° of longitude apart give
	 * 0.
	 */
	private static double 计算两点与球心的半径夹角的余弦(double lng1, double lat1, double lng2,
			double lat2) {
		double cos = Math.cos(lat1 * ANGLE_SCALE)
				* Math.cos(lat2 * ANGLE_SCALE)
				* Math.cos((lng1 - lng2) * ANGLE_SCALE)
				+ Math.sin(lat1 * ANGLE_SCALE) * Math.sin(lat2 * ANGLE_SCALE);
		return cos;
	}

	public static class MyLocationListenner implements BDLocationListener {

		private Context ctx;
		private LocationClient locationClient;
		private String action;

		public MyLocationListenner(Context ctx, LocationClient locationClient, String action) {
			super();
			this.ctx = ctx;
			this.locationClient = locationClient;
			this.action = action;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a missing city name counts as failure, broadcast with
			// is_location_success set to false.
			if (location == null || location.getCity() == null) {
				if (ctx != null && StringUtils.isNotEmpty(action)) {
					Intent intent = new Intent(action);
					intent.putExtra("is_location_success", false);
					ctx.sendBroadcast(intent);
				}
				Logger.e(LocationHelper.class, "自动识别城市失败。");
			} else {
				String name = location.getCity();
				String province = location.getProvince();
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				Logger.d(LocationHelper.class, "自动识别城市：" + name + "，东经"
						+ longitude + "，北纬" + latitude);
				city = CityUtil.getCityByName(name);
				if (city == null) {
					city = 取得附近城市(name, longitude, latitude, province);
					// Records whether the stored city is an exact match or a nearby substitute.
					AppIdDataHelper.storeNearCity(true);
					Logger.d(LocationHelper.class, "自动识别的城市不在城市列表中，取得附近城市："
							+ (city != null ? city.name : null));
				} else {
					AppIdDataHelper.storeNearCity(false);
				}
				// An already stored city is never overwritten, so a located city only takes effect
				// when none was set.
				if (AppIdDataHelper.getCity() == null) {
					if (city != null) {
						AppIdDataHelper.storeCity(city);
					} else {
						AppIdDataHelper.storeCity(CityUtil.DEFAULT_CITY);
						Logger.d(LocationHelper.class, "未能取得附近城市，定位到默认城市："
								+ CityUtil.DEFAULT_CITY.name);
					}
				}
				if (ctx != null && StringUtils.isNotEmpty(action)) {
					Intent intent = new Intent(action);
					intent.putExtra("is_location_success", true);
					ctx.sendBroadcast(intent);
				}
			}
			//终止定位
			unRegisterLocationLocation(locationClient,this);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}

	}

}
