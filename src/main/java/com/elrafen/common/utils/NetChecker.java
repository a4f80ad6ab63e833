/*
 * Reports whether the device has an active network that is connected; both methods give the same
 * answer.
 */
package com.elrafen.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查
 */
public class NetChecker {

	/** 当前是否有已连接的网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvaliable(Context context) {
		return checkNet(context);
	}
}
