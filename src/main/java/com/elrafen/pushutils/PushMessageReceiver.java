/*
 * Handles the push service's message broadcast. It acts only when the "key" extra names a custom
 * message, and then passes the "value" extra to CustomNotification.
 */
package com.elrafen.pushutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收推送的消息广播（com.zypush.android.intent.message. + appkey），自定义消息用 CustomNotification 显示
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 同一广播也带登录、别名、标签的结果和通知，只处理自定义消息
		if ("MESSAGE_KEY_CUSTOM".equals(intent.getStringExtra("key"))) {
			new CustomNotification().createNotification(context,
					intent.getStringExtra("value"));
		}
	}
}
