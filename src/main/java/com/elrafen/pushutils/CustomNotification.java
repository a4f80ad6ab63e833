/*
 * Builds and posts a status-bar notification whose custom layout shows the launcher icon, a fixed
 * title, the given message and the current hour and minute. createNotification chooses the tap
 * action from a local flag and wraps it in a PendingIntent. It then turns on default sound and
 * vibration and auto-cancel, fills a RemoteViews and posts the result under an ID from
 * getNotifyID, with getCurrenTime supplying the time text. The class holds no fields, so calls
 * share no state.
 */
package com.elrafen.pushutils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.RemoteViews;

import com.obnorel.R;
import com.elrafen.activity.PrizesActivity;
import com.elrafen.common.utils.AppUtils;
import com.syvodor.push.tool.Consts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class CustomNotification {

	public void createNotification(Context context, String messageString) {
		/**
		 * 通知被点击后所触发的事件选项：1：自定义广播，2：打开网页，3：打开指定Activity
		 *
		 */
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "您有一条消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Intent notificationIntent = new Intent(); // 点击该通知后要跳转的Intent
		PendingIntent contentIntent = null;
		// The flag is fixed at 3, so only the branch that opens an activity runs.
		int flag = 3;
		switch (flag) {
		case 1:
			notificationIntent = new Intent(Consts.getActionNotificationOpened(context));
			// Each getNotifyID call draws a fresh random request code, so the PendingIntent is not
			// necessarily the one held by an earlier notification.
			contentIntent = PendingIntent.getBroadcast(context, getNotifyID(), notificationIntent, 0);
			break;
		case 2:
			Uri uri = Uri.parse("http://www.baidu.com");
			notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
			contentIntent = PendingIntent.getActivity(context, getNotifyID(), notificationIntent, 0);
			break;
		case 3:
			String packageName = "com.elrafen";
			String classname = PrizesActivity.class.getName();
			Intent intent = new Intent();// 是否跳转到指定的(packageName,classname)
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("notificationFlag", 1);
			// Both strings are non-empty constants, so this branch builds the explicit
			// PrizesActivity intent and breaks; the launcher lookup below runs only if either is
			// empty.
			if (packageName.length() > 0 && classname.length() > 0) {
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				ComponentName cn = new ComponentName(packageName, classname);
				intent.setComponent(cn);
				contentIntent = PendingIntent.getActivity(context, getNotifyID(), intent, 0);
				break;
			}
			// 否则打开本应用的启动Activity
			PackageManager pm = context.getPackageManager();
			Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
			queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			queryIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			queryIntent.setPackage(context.getPackageName());
			// Takes the first launcher activity registered for this app's own package.
			ResolveInfo resolveinfo = pm.queryIntentActivities(
					queryIntent, 0).iterator().next();
			Intent LaunchIntent = null;
			if (resolveinfo != null) {
				String className = resolveinfo.activityInfo.name;
				LaunchIntent = new Intent(Intent.ACTION_MAIN);
				LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(context.getPackageName(),
						className);
				LaunchIntent.setComponent(cn);
			}
			contentIntent = PendingIntent.getActivity(context, 0, LaunchIntent, 0);
			break;
		default:
			break;
		}
		// Here "title" is the content title and contentIntent is the tap action chosen above,
		// which stays null if no case set it.
		notification.setLatestEventInfo(context, "title", "你有一个通知！！！", contentIntent);
		// While DEFAULT_VIBRATE is set, the vibrate pattern below is ignored in favor of the
		// default.
		notification.defaults |= Notification.DEFAULT_VIBRATE; // 默认震动
		notification.vibrate = new long[] { 0, 1500 }; // 0:延迟多少毫秒震动,1500:震动时间
		notification.defaults |= Notification.DEFAULT_SOUND; // 默认声音
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 用户点击后自动取消通知
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.push_notification);
		remoteViews
				.setImageViewResource(R.id.myNotification_imageView_icon, R.drawable.ic_launcher);
		remoteViews.setTextViewText(R.id.myNotification_imageView_title, "消息");
		remoteViews.setTextViewText(R.id.myNotification_imageView_content,
				messageString);
	
		AppUtils.log("VVVVVVVVVVVVVVVVVVV"+messageString);
		remoteViews.setTextViewText(R.id.myNotification_imageView_time,
				getCurrenTime());
		// Assigning contentView after setLatestEventInfo replaces the standard layout with the
		// custom one, while the tap action set there is kept.
		notification.contentView = remoteViews;
		// This ID is a separate random draw from the request code; two notifications that draw the
		// same value in 0–999 replace each other.
		nm.notify(getNotifyID(), notification);
	}

	/**
	 * 获取通知ID
	 * @return notification ID
	 */
	private int getNotifyID() {
		Random random = new Random();
		// Returns a value from 0 to 999 inclusive.
		return random.nextInt(1000);
	}

	/**
	 * 根据系统获取当前时间
	 * @return 当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrenTime() {
		Date date = new Date(System.currentTimeMillis());
		// Gives the time on a 24-hour clock, so 2:05 pm shows as 14:05.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		return simpleDateFormat.format(date);
	}

}
