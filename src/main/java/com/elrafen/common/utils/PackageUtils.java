/*
 * Reads this app's own versionName and versionCode from the package manager, falling back to an
 * empty string and 0 if the lookup fails.
 */
package com.elrafen.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用版本信息
 */
public class PackageUtils {

	/** 版本名 versionName */
	public static String getVersion(Context context) {
		PackageInfo info = getInfo(context);
		return info == null ? "" : info.versionName;
	}

	/** 版本号 versionCode */
	public static int getVersionCode(Context context) {
		PackageInfo info = getInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getInfo(Context context) {
		try {
			// Flags of 0 request only basic package data, which includes both version fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
