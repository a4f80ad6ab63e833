// Stand-in of the push SDK: its service. Created by PushManager.connect, it opens the PushClient.
package com.syvodor.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syvodor.push.tool.PushClient;

public class PushService extends Service {
	/** 活跃统计的广播（MessageHandler 登录后注册）；统计归推送服务器，不处理 */
	public BroadcastReceiver mainReceiver = new CountReceiver();
	public BroadcastReceiver assistantReceiver = new CountReceiver();

	public static String getRichMediaAction(Context context) {
		return context.getPackageName() + ".RICH_MEDIA";
	}

	@Override
	public void onCreate() {
		new PushClient(this).connect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static class CountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
