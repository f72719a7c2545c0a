package com.peltevel.apps.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peltevel.apps.taurus.util.AppIdDataHelper;

public class DownloadUtil {

	/**
	 * 打开应用市场中本应用详情页的Intent
	 */
	public static Intent getMarketIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		return intent;
	}

	/**
	 * 是否有Activity能处理该Intent
	 */
	public static boolean isInstalled(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Opens the new version's URL, so the browser downloads the apk.
	 */
	public static void downloadApk(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppIdDataHelper.getNewVersionUrl()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
