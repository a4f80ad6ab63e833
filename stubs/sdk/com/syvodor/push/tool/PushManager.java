// Stand-in of the push SDK: its entry point. What it keeps goes to Preferences and Consts, where
// MessageHandler reads it back; what only the push server could do is left out.
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvodor.push.service.PushService;

import java.util.List;

public class PushManager {
	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	/** 启动 PushService，它创建时连接服务器 */
	public boolean connect(Context context, boolean flag) {
		return context.startService(new Intent(context, PushService.class)) != null;
	}

	/** 通知图标，showNotification 使用 */
	public void setNotificationIcon(Context context, int resId) {
		Preferences.putInt(context, Consts.NOTIFICATION_ICON_NAME, resId);
	}

	public void isShowNotificationMessage(boolean show) {
		Consts.IS_SHOW_NOTIFICATION_LOG = show;
	}

	/** 本地提醒：替身不做 */
	public void isOpenRemind(Context context, boolean isOpenRemind, String remindContent, int whichSunday, int hour,
			int min) {
	}

	/** 服务器答 "alias1" "1"，MessageHandler 存别名（未连接时服务器不答） */
	public void bindAlias(Context context, String alias) {
		Consts.ACCPET_ALIAS_NAME = alias;
		if (PushClient.current != null)
			PushClient.current.receive("alias1", "1");
	}

	public void clearAlias(Context context) {
		Consts.ACCPET_ALIAS_NAME = null;
		Preferences.saveString(context, Consts.SET_ALIAS_NAME, null);
	}

	/** 服务器答 "st1" "1"，MessageHandler 存标签（以逗号连接） */
	public void setTags(Context context, List<String> tags) {
		Consts.ACCPET_TAGS_NAME = TextUtils.join(",", tags);
		if (PushClient.current != null)
			PushClient.current.receive("st1", "1");
	}

	public void clearTags(Context context) {
		Consts.ACCPET_TAGS_NAME = null;
		Preferences.saveString(context, Consts.SET_TAGS_NAME, null);
	}

	/** true 停收消息（Preferences.isPushAllowed 读取） */
	public void isStopMessage(Context context, boolean stop) {
		Preferences.putBoolean(context, "IS_STOP_MESSAGE", stop);
	}

	/** 接收时段：替身不做 */
	public void setPushReceviceTime(Context context, String week, String startTime, String endTime) {
	}

	public void setLogDisplay(boolean show) {
		LogUtil.display = show;
	}

	public String getDeviceId(Context context) {
		return Tool.getIMEI(context);
	}

	/** 是否上报经纬度（登录时 MessageHandler 读取）；上报本身归服务器 */
	public void isAllowUploadGpsMessage(Context context, boolean isAllow, int minute) {
		Preferences.putBoolean(context, "NAME_IS_ALLOW_UPLOAD_BOOLEAN", isAllow);
	}

	/** 上报经纬度：归服务器，替身不做 */
	public void UploadGpsMessage(Context context, String longitude, String latitude, String type) {
	}
}
