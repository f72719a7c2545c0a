/*
 * Static helpers that query Android system services for network state, storage, package version,
 * device model, screen size, last known location, a device identifier, and running tasks or
 * services. Each method takes what it needs from the Context passed in and holds no state.
 * Permission errors in the network and storage checks are swallowed and reported as false, and the
 * identifier method falls back step by step until it has a value.
 */
package com.peltevel.apps.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.peltevel.apps.entity.Position;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 本类封装了一些有关操作系统的方法
 */
public class SystemUtil {

    /**
     * <p>
     * 检查网络是否可用，如果可用返回true，否则返回false。
     * </p>
     * 需要参考权限：android.permission.ACCESS_NETWORK_STATE
     */
    public static boolean checkNetwork(Context context) {
        boolean flag = false;
        // Get an instance of the Connectivity Manager
        try {
            // A caller without ACCESS_NETWORK_STATE lands in the catch and gets false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Both conditions must hold, so a network that is available but still connecting
                // counts as offline.
                flag = networkInfo.isAvailable() && networkInfo.isConnected();

            }
        } catch (SecurityException se) {
            // 用户缺少访问网络权限的功能
        }
        return flag;
    }

    /**
     * Check SDCard available?
     *
     * @return if SDCard available true,otherwise false.
     */
    public static boolean checkSDCardMounted() {
        boolean mounted = false;
        try {
            // Any state other than mounted, including read-only, counts as not mounted.
            mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (SecurityException e) {
            // 用户有可能缺失必要的权限，如果该权限不存在异常则会被捕获。
        }
        return mounted;
    }

    /**
     * 获取当前应用的版本号。
     *
     * @return 版本号，小于0表示异常
     */
    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays -1 when the app's own package is not found.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * <p>
     * 获取设备的信息
     * </p>
     * 数组共有三个元素，分别是：
     * <ol>
     * <li> modelName 型号,如HUAWEI U8813
     * <li> androidSdkVersion android SDK 版本,如10（2.3）
     * <li> osVersion 操作系统版本，如 2.3.3
     * </ol>
     */
    public static String[] getDeviceInfo() {
        // The element order is fixed (model, API level string, release string), so callers index
        // by position.
        String modelName = android.os.Build.MODEL;
        // Build.VERSION.SDK is the API level as a string, e.g. "10".
        String androidSdkVersion = android.os.Build.VERSION.SDK;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String[] deviceInfoArr = new String[3];
        deviceInfoArr[0] = modelName;
        deviceInfoArr[1] = androidSdkVersion;
        deviceInfoArr[2] = osVersion;
        return deviceInfoArr;
    }

    /**
     * 获取设备的分辨率大小
     */
    public static Point getDevicePoint(Context context) {
        Point pt = new Point();
        Display display = getDisplay(context);
        display.getSize(pt);
        // Non-positive sizes fall back to 720 x 1280.
        if (pt.x <= 0) {
            pt.x = 720;
        }
        if (pt.y <= 0) {
            pt.y = 1280;
        }
        return pt;
    }

    /**
     * 获取当前设备的默认显示器。
     *
     * @return {@link Display}
     */
    public static Display getDisplay(Context context) {
        // Each call fetches the WindowManager again; no display is cached.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * 获取显示器样式
     *
     * @return {@link DisplayMetrics}
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = getDisplay(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 获取当前所在地的地理位置信息
     *
     * @return 返回当前所在地的地理位置信息，包括经度坐标与纬度坐标
     */
    public static Position getPosition(Context mContext) {
        Position position = null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred, and the network provider is asked only when GPS has no cached fix.
        // Neither call requests a fresh fix, so the result may be old, and null is returned when
        // both caches are empty.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            // Position takes longitude first, then latitude.
            position = new Position(location.getLongitude(), location.getLatitude());
        }
        return position;
    }

    /**
     * 获取由Android系统提供的设备唯一标识，该标识符可能变化。如设备崩溃、恢复出厂设置、升级、ROM更换等情况都会使设备标识变化。
     * 如果遭遇权限或者程序逻辑问题，未能捕捉到设备标识则会随机生成一个。
     *
     * @return 该设备唯一标识
     */
    public static String getUniqueId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String uniqueId = null;
        try {
            // The fallbacks run in order: telephony device id, then ANDROID_ID, then a random
            // UUID. A random id differs on every call, since nothing here stores it.
            uniqueId = telephonyManager.getDeviceId();// 缺少READ_PHONE_STATE权限可能导致无法获取
            if (StringUtils.isEmpty(uniqueId)) {
                uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Throwable e) {
            // Also reached when a missing READ_PHONE_STATE permission makes getDeviceId throw
            // SecurityException; the ANDROID_ID lookup is then skipped and a UUID is used.
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
        }
        // The MD5.encrypt output replaces the id only when it is non-empty; otherwise the raw id
        // is returned.
        String encryUniqueId = MD5.encrypt(uniqueId);
        if (StringUtils.isNotEmpty(encryUniqueId)) {
            uniqueId = encryUniqueId;
        }
        return uniqueId;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 1000 tasks and returns true only when one task has both its top and its
        // base activity in the given package.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1000);
        for (int i = 0; i < runningTasks.size(); i++) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(i);
            ComponentName topActivity = runningTaskInfo.topActivity;
            if (StringUtils.equals(topActivity.getPackageName(), packageName)) {
                ComponentName baseActivity = runningTaskInfo.baseActivity;
                if(StringUtils.equals(baseActivity.getPackageName(), packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only services in this process count: the pid must equal the caller's own pid and the
        // process name must match.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(1000);
        int myPid = android.os.Process.myPid();
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            ActivityManager.RunningServiceInfo runningServiceInfo = runningServiceInfos.get(i);
            // A service's process name is the package name unless the manifest declares another,
            // so processName usually equals the package name.
            if (runningServiceInfo.pid == myPid && StringUtils.equals(processName, runningServiceInfo.process)) {
                return true;
            }
        }
        return false;
    }

}
