/*
 * Gates android.util.Log behind a single static flag, so nothing is written unless init was called
 * with the development channel. Overloads taking a Class use its simple name as the tag.
 */
package com.peltevel.apps.util;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * 本类封装了日志工具{@link Log}
 *
 */
public class Logger {

	private static final String APP_CHANNEL = "dev";
	/**
	 * Starts false, so every call made before init is silent.
	 */
	private static boolean sIsLog = false;

	public static void d(Class<?> c, String msg) {
		if (sIsLog) {
			// In all Class overloads, a null Class throws NullPointerException, but only while
			// logging is enabled.
			Log.d(c.getSimpleName(), msg);
		}
	}

	public static void d(Class<?> c, String msg, Throwable tr) {
		if (sIsLog) {
			Log.d(c.getSimpleName(), msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (sIsLog) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (sIsLog) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(Class<?> c, String msg) {
		if (sIsLog) {
			Log.e(c.getSimpleName(), msg);
		}
	}

	public static void e(Class<?> c, String msg, Throwable tr) {
		if (sIsLog) {
			Log.e(c.getSimpleName(), msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (sIsLog) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sIsLog) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(Class<?> c, String msg) {
		if (sIsLog) {
			Log.i(c.getSimpleName(), msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sIsLog) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 初始化
	 *
	 * @param channel App渠道
	 */
	public static void init(String channel) {
		// Null-safe comparison: a null or any other channel turns logging off, and calling init
		// again replaces the previous decision.
		sIsLog = StringUtils.equals(APP_CHANNEL, channel);
	}

	public static boolean isLog() {
		return sIsLog;
	}

	public static void v(Class<?> c, String msg) {
		if (sIsLog) {
			Log.v(c.getSimpleName(), msg);
		}
	}

	public static void v(String tag, String msg) {
		if (sIsLog) {
			Log.v(tag, msg);
		}
	}

	public static void w(Class<?> c, String msg) {
		if (sIsLog) {
			Log.w(c.getSimpleName(), msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sIsLog) {
			Log.w(tag, msg);
		}
	}
}
