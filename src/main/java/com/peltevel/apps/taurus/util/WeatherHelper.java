package com.peltevel.apps.taurus.util;

import com.peltevel.apps.taurus.R;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

public class WeatherHelper {

	private static final int BIG = 1;
	private static final int SMALL = 2;

	/**
	 * Resolves a weather code to an R.drawable id by reflection; e.g. code 3 looks up
	 * icon_weather_big03. Throws NoSuchFieldException when no drawable has that name.
	 */
	public static int getBigIcon(int code) throws IllegalArgumentException,
			NoSuchFieldException, IllegalAccessException {
		return getResourceIdByWeather(code, BIG);
	}

	private static int getResourceIdByWeather(int weather, int type) throws NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		String pre = type == BIG ? "icon_weather_big" : "icon_weather_";
		// leftPad pads only to two digits; e.g. 3 becomes "03", while 123 stays "123".
		Field field = R.drawable.class.getField(pre + StringUtils.leftPad(String.valueOf(weather), 2, '0'));
		return field.getInt(null);
	}

	/**
	 * Same lookup with the small prefix; e.g. code 3 looks up icon_weather_03.
	 */
	public static int getSmallIcon(int code) throws IllegalArgumentException,
			NoSuchFieldException, IllegalAccessException {
		return getResourceIdByWeather(code, SMALL);
	}

}
