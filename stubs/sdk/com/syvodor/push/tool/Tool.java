// Stand-in of the push SDK: its helpers that MessageHandler calls.
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.syvodor.push.bean.SendBroastBean;

public class Tool {

	/** 清单 <application> 里的 <meta-data> */
	public static String getMetaDataByKey(Context context, String key) {
		try {
			return context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 设备标识：替身用 ANDROID_ID（IMEI 要电话权限） */
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void sendBroast(SendBroastBean bean) {
		Intent intent = new Intent(bean.action);
		intent.putExtras(bean.bundle);
		bean.context.sendBroadcast(intent);
	}
}
