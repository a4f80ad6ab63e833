/*
 * Wraps one SharedPreferences file with string and boolean accessors that commit at once, plus a
 * login check. getIntsance keeps one shared instance and rebuilds it whenever the requested file
 * name differs from the last one.
 */
package com.elrafen.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharePreUtils {
	public static SharePreUtils sharePreUtils = null;
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private static String cache = "";
	
	public static SharePreUtils getIntsance(Context context, String cach) {
		if (sharePreUtils == null || !TextUtils.equals(cache, cach)) {
			cache = cach;
			sharePreUtils = new SharePreUtils(context);
		}
		return sharePreUtils;
	}
	
	
	public SharePreUtils(Context context) {
		// The file name comes from the static cache that getIntsance last set, not from an
		// argument.
		sharedPreferences = context.getSharedPreferences(cache, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	/**
	 * @return true 已经登录，false 未登录
	 */
	public boolean isLogin() {
		final String userId = sharedPreferences.getString("userId","");
		final String phone = sharedPreferences.getString("phone","");
		final String password = sharedPreferences.getString("password","");
		// Any one of the three values being non-empty counts as logged in.
		if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(password)) {
			return true;
		}
		return false;
	}
	
	public void saveParam(String param,String params) {
		editor.putString(param, params);
		editor.commit();
	}
	
	public String getParam(String param) {
		return sharedPreferences.getString(param, "");
	}
	
	
	public void saveBool(String param,Boolean params) {
		editor.putBoolean(param, params);
		editor.commit();
	}
	
	public boolean getBool(String param) {
		return sharedPreferences.getBoolean(param, false);
	}
	
	public void clearUserInfo() {
		// Removes every key in this file, not only the user fields.
		editor.clear();
		editor.commit();
	}
}
