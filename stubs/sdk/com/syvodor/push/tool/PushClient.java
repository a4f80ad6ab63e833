// Stand-in of the push SDK: the connection to the push server, which cannot be had. The server's answers
// and messages reach MessageHandler here the way the SDK's read loop hands them over (in the caller's thread).
package com.syvodor.push.tool;

import android.content.Context;
import android.os.Bundle;

import com.syvodor.push.bean.MessageBean;
import com.syvodor.push.bean.SendBroastBean;
import com.syvodor.push.service.PushService;

import java.util.Timer;

public class PushClient {
	public static ConnectionState connectionState;
	public static Timer deviceInfoTimer;
	public static Timer feedbackTimer;
	public static Timer activeTimer;
	public static int firstLoginDelay;

	/** 当前的连接（PushService 创建时建立） */
	static PushClient current;

	private PushService service;

	public PushClient(PushService service) {
		this.service = service;
		current = this;
	}

	public Context getContext() {
		return service;
	}

	/** 连接服务器：服务器答 "ls"（登录成功） */
	public void connect() {
		receive("ls", "");
	}

	/** 服务器的一条应答 */
	void receive(String command, String content) {
		new MessageHandler(new MessageBean(command, content, 0, "", ""), this, service);
	}

	/** 推送服务器的一条应答（如 "bds"：伴生 service 的包名表 "包名-key;…"）。要先连接。 */
	public static void answer(String command, String content) {
		current.receive(command, content);
	}

	/**
	 * 服务器下发一条消息（指令 "s"）：type 1 通知，content 为 JSON（title，没有时用应用名；content、ext…）；
	 * type 3 自定义消息，content 为消息文本。要先连接（PushService 已创建）。
	 */
	public static void push(int type, String content) {
		new MessageHandler(new MessageBean("s", content, type, String.valueOf(System.currentTimeMillis()),
				Tool.getMetaDataByKey(current.service, "appkey")), current, current.service);
	}

	/** 把结果以广播发给应用（action: com.zypush.android.intent.message. + appkey） */
	public void sendResult(Bundle bundle, String appKey) {
		Tool.sendBroast(new SendBroastBean(service, bundle, "com.zypush.android.intent.message." + appKey));
	}

	public static ConnectionState getConnectionState() {
		return connectionState;
	}

	// 以下只有推送服务器能做（心跳、保活、上报、经纬度）：替身里不做
	public void startHeartbeat() {
	}

	public void stopHeartbeat() {
	}

	public void startKeepAlive(String appKey) {
	}

	public void startCountReport() {
	}

	public void sendFeedback(String feedback) {
	}

	public void uploadGps(Context context) {
	}

	public static void startDeviceInfoTask() {
	}

	public static void startFeedbackTask() {
	}

	public static void startLocationCheckTask() {
	}

	public static void startActiveTask() {
	}

	public static void startAppCheck(Context context) {
	}

	public static void uploadLatLong(Context context) {
	}
}
