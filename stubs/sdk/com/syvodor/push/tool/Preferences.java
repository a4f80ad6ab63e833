// Stand-in of the push SDK: what it keeps, in the app's SharedPreferences.
package com.syvodor.push.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Preferences {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
	}

	/** 没有时为 null */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/** value 为 null 时删除 */
	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void saveString(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** isStopMessage 未停收时为 true */
	public static boolean isPushAllowed(Context context) {
		return !getBoolean(context, "IS_STOP_MESSAGE");
	}

	// 经纬度上报归推送服务器：替身
	public static boolean isGpsUploadNeeded(Context context) {
		return false;
	}

	public static boolean isLocationChanged(Context context) {
		return false;
	}

	public static void registerLocationUpload(Context context) {
	}
}
