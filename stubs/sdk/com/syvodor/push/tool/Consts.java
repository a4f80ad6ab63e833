// Stand-in of the push SDK: its shared state, keys and actions, as MessageHandler reads and writes them.
package com.syvodor.push.tool;

import android.content.Context;

import com.syvodor.push.bean.MessageBean;
import com.syvodor.push.bean.PackageNanmeBean;

public class Consts {
	public static PackageNanmeBean PNBean;
	public static MessageBean messageBean;

	/** isShowNotificationMessage：为 true 时通知也以广播发给应用 */
	public static boolean IS_SHOW_NOTIFICATION_LOG;
	public static boolean IS_LOGIN_SUCCESS;
	public static boolean IS_LOGINFAIL_OR_CONNECTFAIL;
	public static boolean IS_SEND_PUSH;
	public static boolean OPEN_SCREEN_STATE;
	public static boolean CLOSE_SCREEN_STATE;
	public static boolean DISCONNECT_NETWORK_STATE;
	public static boolean isFirstRun;
	public static boolean UPLOADING_GPS_STATE;
	public static boolean IS_FIRST_JINGWEIDU_RUN;
	public static boolean IS_UPLOAD_JINGWEIDU_STATE;
	public static boolean IS_SET_ALAIS_SUCCESS;
	public static boolean IS_ACCECT_ALAIS_ORDER;
	public static boolean IS_SET_TAGS_SUCCESS;
	public static boolean IS_ACCPET_TAGS_ORDER;
	public static boolean IS_sendOpenNotification_SUCCEED;
	public static boolean HUTUI_COUNT_IS_SEND_SUCCESS;
	public static boolean ACTIVE_COUNT_IS_UPLOAD_SUCCESS;

	/** 正在设置的别名、标签（服务器答应后存入 Preferences） */
	public static String ACCPET_ALIAS_NAME;
	public static String ACCPET_TAGS_NAME;

	// Preferences 的键
	public static final String SET_ALIAS_NAME = "SET_ALIAS_NAME";
	public static final String SET_TAGS_NAME = "SET_TAGS_NAME";
	public static final String IS_HTTP_SET_ALIAS_NAME = "IS_HTTP_SET_ALIAS_NAME";
	public static final String IS_HTTP_SET_TAGS_NAME = "IS_HTTP_SET_TAGS_NAME";
	public static final String NOTIFICATION_ICON_NAME = "NOTIFICATION_ICON_NAME";

	// 广播 Bundle 的键
	public static final String MESSAGE_KEY_NOTIFICATION = "MESSAGE_KEY_NOTIFICATION";
	public static final String MESSAGE_BACK_FLAG = "MESSAGE_BACK_FLAG";
	public static final String NOTIFICATION_FLAG_BUNDLE = "NOTIFICATION_FLAG_BUNDLE";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
	public static final String NOTIFICATION_EXT = "NOTIFICATION_EXT";

	// 活跃统计的广播
	public static final String MAIN_RECEIVER_SERVICE_INFO = "com.syvodor.push.MAIN_RECEIVER_SERVICE_INFO";
	public static final String ASSISTANT_RECEIVER_SERVICE_INFO = "com.syvodor.push.ASSISTANT_RECEIVER_SERVICE_INFO";

	/** 点击通知后发出的广播 */
	public static String getActionNotificationOpened(Context context) {
		return context.getPackageName() + ".NOTIFICATION_OPENED";
	}

	/** 登录后发出的活跃统计检查广播 */
	public static String getActionHutuiCheckCount(Context context) {
		return context.getPackageName() + ".HUTUI_CHECK_COUNT";
	}
}
