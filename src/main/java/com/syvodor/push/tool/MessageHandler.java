/*
 * MessageHandler turns one decoded server message into local effects: the constructor stores the
 * push client and service, then dispatches the message at once on its command string. The login
 * replies "ls" and "bs" mark this process as the main or the secondary service. They do this
 * through shared static flags in Consts and through preferences, restart the heartbeat and the
 * report timers, and register a broadcast receiver. "bds" records package and key pairs, while the
 * alias and tag replies are passed to the host app as result bundles. An "s" message is
 * acknowledged and then, by its type, is either broadcast or built into a status-bar notification
 * by showNotification. Building a notification picks a click action, may fetch a rich-media image
 * into the shared field richBitmap, and falls back to the plain notification whenever the custom
 * layout resources cannot be found.
 */
package com.syvodor.push.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.syvodor.push.bean.MessageBean;
import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.bean.PackageNanmeBean;
import com.syvodor.push.bean.SendBroastBean;
import com.syvodor.push.service.PushService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理从服务器返回的报文
 */
public final class MessageHandler {

	/**
	 * Rich-media picture for the custom layout, scaled by screen height in showNotification; when
	 * it is still null at layout time, a RichImageTask is run on this handler and joined before
	 * the field is read again.
	 */
	Bitmap richBitmap = null;
	/**
	 * Set only for media styles "1", "2" and "3"; any other style leaves the previous value, which
	 * starts out empty, and the cached file name is taken from its last path segment.
	 */
	String mediaUrl = "";

	/**
	 * 推送客户端
	 */
	private PushClient pushController;
	/**
	 * 服务
	 */
	PushService service;

	/**
	 * One Runnable per handler, created with this instance; loadImageAsync starts it on a fresh
	 * thread each time it is called.
	 */
	private Runnable imageLoader = new ImageLoadTask(this);

	/**
	 * 构造器
	 * 
	 * @param messageBean
	 * @param pm
	 * @param s
	 */
	public MessageHandler(MessageBean messageBean, PushClient pm,
			PushService s) {

		// Both fields are set before processing because every branch of processDataString reads
		// them.
		pushController = pm;
		service = s;

		// 如果返回空
		if (messageBean != null) {

			// A JSONException from a malformed payload is printed and dropped, so construction
			// still completes, but the message has no further effect; runtime exceptions are not
			// caught here.
			try {
				// 调用processDataString块来处理它
				processDataString(messageBean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 随机生成一个pending
	 */
	private static int nextRequestCode() {
		// Returns a value from 0 to 999 and is used both as the PendingIntent request code and as
		// the notification id; notify replaces any notification already showing with the same id.
		Random rand = new Random();
		return rand.nextInt(1000);
	}

	/**
	 * 加载应用程序图标
	 * 
	 * @param context
	 */
	private Bitmap loadAppIcon(Context context) {

		// Stays null when no installed package matches this app's package name, and callers must
		// handle that.
		Bitmap ic = null;

		// 枚举包
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);

		// Walks every installed package to find this app's own entry; only the matching entry's
		// icon is drawn.
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// if the packagename is the same as current
			// we get the information to initialize the
			// view variable
			if (packageInfo.packageName.equals(context
					.getPackageName())) {
				// The icon size in pixels is chosen by screen height: below 800 gives 48, exactly
				// 800 gives 64, up to 960 gives 72, up to 1280 gives 81 (20.25 * 4 truncated), and
				// anything taller gives 96.
				int h = getScreenHeight(this.service);
				int sc = 48;
				// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
				if (h < 800)
					sc = 12 * 4;
				else if (h == 800)
					sc = 16 * 4;
				else if (800 < h && h <= 960)
					sc = 18 * 4;
				else if (960 < h && h <= 1280)
					sc = (int) (20.25 * 4);
				else
					sc = 24 * 4;

				Drawable drawable = packageInfo.applicationInfo
						.loadIcon(context.getPackageManager());
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				// A drawable that is not opaque gets ARGB_8888 so its transparency survives; an
				// opaque one gets the smaller RGB_565.
				Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				Bitmap bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);
				// The icon is rendered at its intrinsic size and then squeezed to an sc by sc
				// square, so a non-square icon is stretched.
				ic = scaleBitmap(bitmap, sc, sc);
			}
		}

		return ic;
	}

	/**
	 * Scale factors are target size over current size, for example 96x96 to 48x48 gives 0.5 on
	 * each axis; the arguments are floats, so the division does not truncate.
	 */
	protected static Bitmap scaleBitmap(Bitmap bitmap, float newWidth,
			float newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(newWidth / width, newHeight / height);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * 从url下载图像
	 * 
	 * @param url
	 */
	private static Bitmap downloadBitmap(String url) {

		// Only the starting capacity of the growable buffer; the 512-byte reads are appended until
		// the stream ends.
		final int IO_BUFFER_SIZE = 2 * 1024;
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL aURL = new URL(url);
	        // Connecting and reading each time out after 10 seconds, and this runs on the caller's
	        // thread.
	        connection = (HttpURLConnection) aURL.openConnection();
	        connection.setConnectTimeout(10 * 1000);
	        connection.setReadTimeout(10 * 1000);
	        // Any status other than 200 leaves the result null, without reading the body.
	        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	InputStream inputStream = connection.getInputStream();
		        ByteArrayBuffer baf = new ByteArrayBuffer(IO_BUFFER_SIZE);
		        byte[] buffer = new byte[512];//块大小为512个字节
		        int len = 0;
		        while((len = inputStream.read(buffer)) != -1){
		        	baf.append(buffer, 0, len);
		        }
		        inputStream.close();
				// decodeByteArray returns null when the bytes are not a decodable image, so the
				// caller sees the same null as for a network failure.
				bitmap = BitmapFactory.decodeByteArray(baf.toByteArray(), 0,
						baf.length());
	        }
		} catch (Exception e) {
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return bitmap;
	}

	/**
	 * 解析从信息流数据
	 * 
	 * @param messageBean
	 * @return void
	 * @throws JSONException
	 */
	private void processDataString(MessageBean messageBean)
			throws JSONException {
		// Content must not be null, because toString below would throw a NullPointerException that
		// the constructor does not catch.
		String cmd = messageBean.getCommand();
		Object content = messageBean.getContent();
		LogUtil.warn("Log", "MessageManager----服务器返回指令------------73-------------->"
				+ cmd);
		LogUtil.warn("Log", "MessageManager----服务器返回信息------82----->"
				+ content.toString());

		// 登录成功
		if ("ls".equals(cmd)) {
			// The whole login sequence sits in one try block, so an exception in any step skips
			// all later steps, including the timers, the receiver and clearing the temp file.
			try {
				LogUtil.info("Service", "[PushService] Login Successed...");

				// The app key comes from the manifest meta-data; the result bundle is key
				// MESSAGE_KEY_LOGIN with value 1.
				String app_key = Tool.getMetaDataByKey(service,
						"appkey");
				Bundle bundle = new Bundle();
				bundle.putString("key", "MESSAGE_KEY_LOGIN");
				// 登录结果
				bundle.putInt("value", 1);
				pushController.sendResult(bundle, app_key);
				// 创建一个对象PackageNanmeBean
				Consts.PNBean = null;
				PackageNanmeBean PNBean = new PackageNanmeBean();
				PNBean.setMain(true);
				PNBean.setPackageMap(new HashMap<String, String>());
				Consts.PNBean = PNBean;

				// 收到登录成功指令后，首先判定是否有心跳
				if (PushClient.getConnectionState() != null) {
					LogUtil.debug("Log",
							"MessageManager------------100----------登录成功先看看又没有心跳，有的话取消--------->");
					// Re-enables connection-state handling only when the client already holds a
					// connection state object.
					ConnectionState
							.setEnabled(true);
				}

				// 检查数据文件是否有内容，没有则说明是主service
				TempFileReader fileDetect = new TempFileReader(pushController.getContext(),
						"serviceData.temp");
				// The role check reads serviceData.temp before the file is emptied further down,
				// so its outcome depends on that order: an empty or missing file marks this
				// service as main.
				String fileData = fileDetect.read();
				if (fileData == null
						|| fileData.trim().length() == 0) {
					Preferences.putString(service, "ismain", "1");

				}

				String time = Preferences.formatTime(System
						.currentTimeMillis());
				Preferences.saveString(service,
						"ONLINE_PUSH_STARTTIME", time);

				// 改变登录标志
				Consts.IS_LOGIN_SUCCESS = true;

				// Runs after IS_LOGIN_SUCCESS is set, so the heartbeat starts with the login flag
				// already true.
				pushController.startHeartbeat();

				// 记录屏幕状态，网络连接状态
				Consts.OPEN_SCREEN_STATE = false;
				Consts.CLOSE_SCREEN_STATE = false;
				Consts.DISCONNECT_NETWORK_STATE = false;

				Consts.IS_LOGINFAIL_OR_CONNECTFAIL = false;

				// Each periodic task starts only when its timer field on PushClient is already
				// non-null.
				if (PushClient.deviceInfoTimer != null) {
					PushClient.startDeviceInfoTask();
				}
				if (PushClient.feedbackTimer != null) {
					PushClient.startFeedbackTask();
				}
				if (PushClient.feedbackTimer != null) {
					PushClient.startLocationCheckTask();
				}
				if (PushClient.activeTimer != null) {
					PushClient.startActiveTask();
				}

				// 上报经纬度数据功能
				if (Consts.isFirstRun) {
					if (!Consts.UPLOADING_GPS_STATE) {
						Consts.UPLOADING_GPS_STATE = true;
						pushController.uploadGps(service);
					}
				} else {
					boolean result = Preferences.isGpsUploadNeeded(service);
					if (result && !Consts.UPLOADING_GPS_STATE) {
						Consts.UPLOADING_GPS_STATE = true;
						pushController.uploadGps(service);
					}
				}

				PushClient.startAppCheck(service);

				// Location handling runs only when the NAME_IS_ALLOW_UPLOAD_BOOLEAN preference is
				// set; registration depends on the first-run flag or a detected change, but
				// uploadLatLong is called in either case.
				if (Preferences.getBoolean(service,
						"NAME_IS_ALLOW_UPLOAD_BOOLEAN")) {
					if (Consts.IS_FIRST_JINGWEIDU_RUN) {
						if (!Consts.IS_UPLOAD_JINGWEIDU_STATE) {
							Preferences.registerLocationUpload(service);
						}

						// 如果不是第一次运行，先判定是否上报过经纬度
					} else {
						if (Preferences.isLocationChanged(service)
								&& !Consts.IS_UPLOAD_JINGWEIDU_STATE) {
							Preferences.registerLocationUpload(service);
						}
					}
					// 上报一次
					PushClient.uploadLatLong(service);
				}

				pushController
						.startCountReport();

				// The broadcast action is built from the client's context by Consts, and the
				// broadcast carries no extras.
				Intent reciverIntent = new Intent(
						Consts.getActionHutuiCheckCount(pushController.getContext()));
				// 发广播
				service.sendBroadcast(reciverIntent);

				// 设定未进行推送策略
				Consts.IS_SEND_PUSH = false;
				// Each scheduler is cancelled before it is started, so a repeated login restarts
				// it rather than adding a second one; the upload scheduler is also given a zero
				// delay.
				ReportScheduler.cancel();// 注销
				ReportScheduler.start(true);

				UploadScheduler.cancel();// 注销
				UploadScheduler.start(true);
				UploadScheduler.setDelay(0L);

				PushClient.firstLoginDelay = 1;
				pushController.startKeepAlive(Tool.getMetaDataByKey(service, "appkey"));

				// 动态注册接收活动统计数目的广播----主service
				IntentFilter mfilter = new IntentFilter();
				mfilter.addAction(Consts.MAIN_RECEIVER_SERVICE_INFO);
				service.registerReceiver(
						service.mainReceiver, mfilter);

				// 将serviceData.temp的内容置为空
				LogFileWriter writer = new LogFileWriter(pushController.getContext(), "serviceData.temp",
						false);
				writer.write("");

				LogUtil.warn(
						"Log",
						"MessageManager----主service手机内存数据--serviceData.temp-------107----------->"
								+ new TempFileReader(pushController.getContext(), "serviceData.temp").read());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// 获取数据中用于伴生service的包名信息
		else if ("bds".equals(cmd)) {
			LogUtil.warn("Log", "MessageManager---------109-------副的包名--->"
					+ content.toString());

			TempFileReader fileReader = new TempFileReader(pushController.getContext(), "serviceData.temp");
			String reslutData = fileReader.read();

			PackageNanmeBean pb = null;
			if (Consts.PNBean == null) {
				pb = new PackageNanmeBean();
				pb.setPackageMap(new HashMap<String, String>());
			} else {
				pb = Consts.PNBean;
			}
			// 获取服务器传过来的值的个数
			int length = (content.toString().split(";")).length;
			for (int i = 0; i < length; i++) {
				// 取出单个值的包名
				String packageName = (content.toString().split(";"))[i].split("-")[0];
				// 取出当软件身份的KEY值
				String pwsSoftKey = (content.toString().split(";"))[i].split("-")[1];
				pb.getPackageMap().put(pwsSoftKey, packageName);

				// When the temp file holds data, a key is written only if no preference exists for
				// it yet, and it is written the same way whether the stored role is main or not;
				// an empty file instead forces main and overwrites the key.
				if (reslutData != null && reslutData.trim().length() != 0) {
					if (Preferences.getString(service,
							pwsSoftKey) == null) {
						// 先取出当前身份，判定，如果自己是主身份
						if ("1".equals(Preferences.getString(service, "ismain"))) {
							Preferences.putString(
									service, pwsSoftKey, packageName);
						} else {
							// 如果本身是副service，清空旧值
							Preferences.putString(service, null, null);
							// 锁定自己为主service
							Preferences.putString(service, "ismain", "1");
							Preferences.putString(service,
									pwsSoftKey, packageName);
						}
					}
				} else {
					// 内存里为空或者为""时
					Preferences.putString(service, "ismain", "1");
					Preferences.putString(service,
							pwsSoftKey, packageName);
				}
			}

			LogUtil.warn("Log",
					"MessageManager-----主service手机内存数据---serviceData.temp---144---------->"
							+ new TempFileReader(pushController.getContext(), "serviceData.temp").read());

			// When Consts.PNBean already existed, its map was changed in place during the loop,
			// and the same object is stored again.
			Consts.PNBean = pb;

			// 副的登录服务返回成功
		} else if ("bs".equals(cmd)) {
			try {

				// 登录成功首先置空文件
				LogFileWriter writer = new LogFileWriter(pushController.getContext(), "serviceData.temp",
						false);
				writer.write("");

				LogUtil.warn("Log", "MessageManager--------------132------------副的登录成功------>"
						+ cmd);

				LogUtil.info("Service", "[PushService] 登录成功...");


				String message = content.toString();

				Bundle bundle = new Bundle();
				bundle.putString("key", "MESSAGE_KEY_LOGIN");
				// 登录结果
				bundle.putInt("value", 1);
				pushController.sendResult(bundle, Tool
						.getMetaDataByKey(service, "appkey"));

				// 记录本机身份
				Consts.PNBean = null;
				// The secondary bean stores the server content as its soft key; the same string
				// becomes a preference key with the value "0" below.
				PackageNanmeBean PNBean = new PackageNanmeBean();
				PNBean.setMain(false);
				PNBean.setSoftKey(message);
				Consts.PNBean = PNBean;

				Consts.IS_SEND_PUSH = false;
				pushController.startKeepAlive(Tool
						.getMetaDataByKey(service, "appkey"));

				// 登陆成功则设定其为副
				Preferences.putString(service, "ismain", "0");
				Preferences.putString(service, message, "0");

				LogUtil.warn(
						"Log",
						"MessageManager----副的service手机内存数据---serviceData.temp---159----------->"
								+ new TempFileReader(pushController.getContext(), "serviceData.temp").read());

				// Stop then start restarts the heartbeat for the secondary role.
				pushController.stopHeartbeat();
				pushController.startHeartbeat();

				// Unlike the main login, this checks the static connectionState field and disables
				// connection-state handling.
				if (PushClient.connectionState != null) {
					ConnectionState
							.setEnabled(false);
				}

				// 注册接受活跃统计值的广播----副service
				Consts.IS_LOGIN_SUCCESS = true;
				// The login flag is set before the assistant receiver is registered; this
				// registration also repeats on every "bs" message.
				IntentFilter assistantfilter = new IntentFilter();
				assistantfilter.addAction(Consts.ASSISTANT_RECEIVER_SERVICE_INFO);
				service.registerReceiver(
						service.assistantReceiver, assistantfilter);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 退出成功
		else if ("olo".equals(cmd)) {

			LogUtil.info("Service", "[PushService] 退出成功...");

			String message = content.toString();
			Bundle bundle = new Bundle();
			bundle.putString("key", "MESSAGE_KEY_LGOUT");
			// 退出结果
			bundle.putInt("value", 1);
			// Here the server content string is passed as the second argument to sendResult, where
			// the other branches pass the app key.
			pushController.sendResult(bundle, message);

			// 设置别名成功
		} else if ("alias".equals(cmd)) {

			LogUtil.info("Service", "[PushService] 设置别名成功...");

			Consts.IS_SET_ALAIS_SUCCESS = true;

			// The success flag is set in every case, but the host app is told and the alias name
			// saved only when IS_ACCECT_ALAIS_ORDER is false.
			if (!Consts.IS_ACCECT_ALAIS_ORDER) {
				String message = content.toString();

				Bundle bundle = new Bundle();
				bundle.putString("key", "MESSAGE_KEY_SETALIAS");
				LogUtil.debug("Log", "274----------->" + content.toString());
				// 设置别名结果
				bundle.putInt("value", 1);
				Preferences.saveString(pushController.getContext(),
						Consts.SET_ALIAS_NAME, Consts.ACCPET_ALIAS_NAME);
				pushController.sendResult(bundle, message);
			}

		}
		// 设置别名结果（根据服务器返回的值来判定）
		else if ("alias1".equals(cmd)) {

			Consts.IS_SET_ALAIS_SUCCESS = true;

			if (!Consts.IS_ACCECT_ALAIS_ORDER) {
				LogUtil.debug("设置别名", "MessageManager------289----收到设置别名的指令--->");
				String message = content.toString();
				String app_key = Tool.getMetaDataByKey(
						pushController.getContext(), "appkey");

				Bundle bundle = new Bundle();
				bundle.putString("key", "MESSAGE_KEY_SETALIAS");
				LogUtil.debug("Log", "274----------->" + content.toString());
				// 服务器设置成功
				if (message.equals("1")) {

					LogUtil.info("Service", "[PushService] 设置别名成功...");

					bundle.putInt("value", 1);
					Preferences.saveString(pushController.getContext(),
							Consts.SET_ALIAS_NAME,
							Consts.ACCPET_ALIAS_NAME);
					// 服务器设置失败
				} else if (message.equals("-1")) {
					LogUtil.debug("设置别名",
							"MessageManager-----300----返回失败wei -1，要使用http的方式--->");
					bundle.putInt("value", 0);
					Preferences.putBoolean(
							pushController.getContext(),
							Consts.IS_HTTP_SET_ALIAS_NAME,
							false);
				}
				pushController.sendResult(bundle, app_key);
			}

		}

		// 设置标签
		else if ("st".equals(cmd)) {
			Consts.IS_SET_TAGS_SUCCESS = true;
			if (!Consts.IS_ACCPET_TAGS_ORDER) {
				String app_key = Tool.getMetaDataByKey(service,
						"appkey");
				Bundle bundle = new Bundle();
				bundle.putString("key", "MESSAGE_KEY_SETTAGS");
				// 判定是否成功并做相应的处理。
				if (content.toString().equals("1")) {

					LogUtil.info("Service", "[PushService] 设置标签成功...");

					bundle.putInt("value", 1);
					Preferences.saveString(pushController.getContext(),
							Consts.SET_TAGS_NAME,
							Consts.ACCPET_TAGS_NAME);
				} else {
					LogUtil.info("Service", "[PushService] 设置标签失败...");

					bundle.putInt("value", 0);
				}

				pushController.sendResult(bundle, app_key);
			}

		}
		// 设置标签（服务器返回-1时切换使用http的方式）
		else if ("st1".equals(cmd)) {
			Consts.IS_SET_TAGS_SUCCESS = true;
			if (!Consts.IS_ACCPET_TAGS_ORDER) {
				String app_key = Tool.getMetaDataByKey(service,
						"appkey");
				Bundle bundle = new Bundle();
				bundle.putString("key", "MESSAGE_KEY_SETTAGS");
				// 判定是否成功并做相应的处理。
				if (content.toString().equals("1")) {

					LogUtil.info("Service", "[PushService] 设置标签成功...");

					bundle.putInt("value", 1);
					Preferences.saveString(pushController.getContext(),
							Consts.SET_TAGS_NAME,
							Consts.ACCPET_TAGS_NAME);
				}
				else if (content.toString().equals("0")) {

					LogUtil.info("Service", "[PushService] 设置标签失败...");
					bundle.putInt("value", 0);

				} else if (content.toString().equals("-1")) {

					LogUtil.info("Service", "[PushService] 设置标签失败...");
					bundle.putInt("value", 0);

					Preferences.putBoolean(
							pushController.getContext(),
							Consts.IS_HTTP_SET_TAGS_NAME,
							false);
				}
				pushController.sendResult(bundle, app_key);
			}

		}

		// 反馈是否收到打开通知指令
		else if ("c".equals(cmd)) {

			// content is compared as an Object, so this is true only when it is the String "1";
			// anything else, including a number, clears the flag.
			if (content.equals("1")) {
				Consts.IS_sendOpenNotification_SUCCEED = true;

			} else {
				Consts.IS_sendOpenNotification_SUCCEED = false;
			}

			// 反馈是否收到活跃统计指令
		} else if ("t".equals(cmd)) {

			if (content.equals("1")) {
				Consts.HUTUI_COUNT_IS_SEND_SUCCESS = true;
				Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS = true;

			} else {
				Consts.HUTUI_COUNT_IS_SEND_SUCCESS = false;
				Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS = false;
			}

			// 心跳指令
		} else if ("bh".equals(cmd)) {
			LogUtil.verbose("Log", "MessageManager-------------215--------->");

			// "bh" only cancels the report scheduler, and "ch" below only cancels the upload
			// scheduler.
			ReportScheduler.cancel();

		} else if ("ch".equals(cmd)) {

			UploadScheduler.cancel();

			// 各类消息下发指令
		} else if ("s".equals(cmd)) {
			// The whole message is kept in a shared static field before any checks.
			Consts.messageBean = messageBean;
			int type = messageBean.getType();
			LogUtil.debug("Log", "MessageManager------309------------>" + type);
			// 需要反馈给服务器的序列字符串
			String encode_flag = messageBean.getBackFlag();
			String app_key = messageBean.getAppKey();
			// Feedback is the app key and IMEI joined by "-", then the back flag after a comma,
			// for example "K1-123,f9"; it is sent before the type switch, so suppressed and
			// unknown types are acknowledged too.
			String appID = app_key + "-"
					+ Tool.getIMEI(pushController.getContext());

			LogUtil.debug("Log", "appkey-------------231----------->" + app_key);
			// A true preference stored under this app key suppresses types 1, 3, 4 and 5;
			// isPushAllowed is a second gate inside each case.
			boolean IsOpenPushServerFlag = Preferences
					.getBoolean(pushController.getContext(), app_key);

			// 每收到一次指令发送反馈指令
			pushController
					.sendFeedback(appID + "," + encode_flag);

			switch (type) {
			case 1: // 通知
				if (!IsOpenPushServerFlag) {
					if (Preferences
							.isPushAllowed(pushController.getContext())) {
						LogUtil.debug("Log", "MessageManaget--------448-------->"
								+ content.toString());

						String title = null;
						String notification = null;

						// Only "content" is required for type 1; a missing title falls back to the
						// app label, and icon, remindMode, respondType and respondMsg default to
						// "", 1, 1 and "".
						JSONObject jsonObject = new JSONObject(content
								.toString());

						if (jsonObject.has("title")) {
							title = jsonObject.getString("title");
						} else {
							// 消息中没有title属性，用软件名字作为title
							PackageInfo packageInfo;
							try {
								packageInfo = pushController
										.getContext()
										.getPackageManager()
										.getPackageInfo(
												pushController.getContext()
														.getPackageName(), 0);
							} catch (PackageManager.NameNotFoundException e) {
								packageInfo = null;
								LogUtil.warn("Log",
										"MessageManage----------470-------获取软件名字失败--->");
							}
							title = packageInfo.applicationInfo
									.loadLabel(pushController.getContext()
											.getPackageManager())
									.toString();
						}

						notification = jsonObject.getString("content");
						String ext = "";
						if (jsonObject.has("ext")) {
							ext = jsonObject.getString("ext");
						}

						// With IS_SHOW_NOTIFICATION_LOG false the title and body are only logged;
						// with it true they are also broadcast. The notification is shown in both
						// cases.
						if (!Consts.IS_SHOW_NOTIFICATION_LOG) {
							LogUtil.info("Service", "[PushService] 推送通知标题: "
									+ title);
							LogUtil.info("Service", "[PushService] 推送通知内容: "
									+ notification);
						} else {
							broadcastNotification(title, notification, ext,
									encode_flag);
						}

						String ico = jsonObject.has("icon") ? jsonObject
								.getString("icon") : "";
						int remindMode = jsonObject.has("remindMode") ? jsonObject
								.getInt("remindMode") : 1;
						int respondType = jsonObject.has("respondType") ? jsonObject
								.getInt("respondType") : 1;
						String respondMsg = jsonObject.has("respondMsg") ? jsonObject
								.getString("respondMsg") : "";

						String pordersID = "";
						// getString throws JSONException for a missing key, which is caught so
						// pordersid defaults to "" and style to "0".
						try {
							pordersID = jsonObject.getString("pordersid");
						} catch (Exception e) {
							LogUtil.warn("Log", "MessageManager------------433---->");
							pordersID = "";
						}
						
						String mediaType = "0";

						try {
							mediaType = jsonObject.getString("style");
						} catch (Exception e) {
							LogUtil.warn("Log", "MessageManager------------433---->");
							mediaType = "0";
						}

						NotificationBean bean = new NotificationBean();
						bean.setTitle(title);
						bean.setContent(notification);
						bean.setRemindMode(remindMode);
						bean.setIcon(ico);
						bean.setRespondType(respondType);
						bean.setRespondMsg(respondMsg);
						bean.setStyle(mediaType);
						bean.setPordersId(pordersID);
						bean.setExt(ext);
						// 富媒体的下载地址、文件名和大小
						if(!"0".equals(mediaType)){
							
							String mediaSize = jsonObject.getString("fileSize");
							
							String mediaTitle = jsonObject.getString("fileName");
							
							String mediaUrls = jsonObject.getString("url");

							bean.setFileName(mediaTitle);

							bean.setFileSize(mediaSize);

							bean.setUrl(mediaUrls);
						}
						showNotification(bean, encode_flag, mediaType);

					}
				}
				break;

			case 2:
				// Type 2 is only parsed, so invalid JSON aborts processing and valid JSON has no
				// effect.
				new JSONObject(content.toString());
				break;

			case 3: // 自定义消息
				if (!IsOpenPushServerFlag) {
					if (Preferences.isPushAllowed(pushController.getContext())) {

						LogUtil.info("Service", "[PushService] 自定义消息: "
								+ content.toString());
						Bundle bundle = new Bundle();
						bundle.putString("key", "MESSAGE_KEY_CUSTOM");
						bundle.putString("value", content.toString());

						// 追加服务器返回的反馈序列
						bundle.putString(Consts.MESSAGE_BACK_FLAG,
								encode_flag);

						// The custom payload is rebroadcast unparsed, with the back flag, on an
						// action that ends with the message's own app key.
						Tool.sendBroast(new SendBroastBean(pushController
								.getContext(), bundle, "com.zypush.android.intent.message."
								+ (app_key)));
					}
				}

				break;

			case 4: // 推送通知-打开url地址
				if (!IsOpenPushServerFlag) {
					if (Preferences.isPushAllowed(pushController.getContext())) {
						// Types 4 and 5 use getString and getInt without has checks, so every
						// listed field is required; no media type is passed, so the rich-media
						// path is skipped.
						JSONObject jsonObject = new JSONObject(
								content.toString());
						String title = jsonObject.getString("title");
						String notification = jsonObject.getString("content");
						// 判定是否开启推送通知的日志窗体
						if (!Consts.IS_SHOW_NOTIFICATION_LOG) {
							LogUtil.info("Service", "[PushService] 推送通知标题: "
									+ title);
							LogUtil.info("Service", "[PushService] 推送通知内容: "
									+ notification);
						} else {
							broadcastNotification(title, notification, "",
									encode_flag);
						}

						String icon = jsonObject.getString("icon");
						int remindMode = jsonObject.getInt("remindMode");
						int respondType = jsonObject.getInt("respondType");
						String mainShow = jsonObject.getString("mainShow");
						String theme = jsonObject.getString("theme");
						LogUtil.warn("Log", "MessageManage---------523------>"
								+ theme);
						String url = jsonObject.getString("downResult");

						NotificationBean bean = new NotificationBean();
						bean.setTitle(title);
						bean.setContent(notification);
						bean.setRemindMode(remindMode);
						bean.setIcon(icon);
						bean.setRespondType(respondType);
						bean.setDownResult(url);
						bean.setTheme(theme);
						bean.setMainShow(mainShow);

						showNotification(bean, encode_flag, "");
					}
				}

				break;
			case 5: // 推送通知-激活某应用
				if (!IsOpenPushServerFlag) {
					if (Preferences.isPushAllowed(pushController.getContext())) {
						JSONObject jsonObject = new JSONObject(
								content.toString());
						String title = jsonObject.getString("title");
						String notification = jsonObject.getString("content");
						// 判定是否开启推送通知的日志窗体
						if (!Consts.IS_SHOW_NOTIFICATION_LOG) {
							LogUtil.info("Service", "[PushService] 推送通知标题: "
									+ title);
							LogUtil.info("Service", "[PushService] 推送通知内容: "
									+ notification);
						} else {
							broadcastNotification(title, notification, "",
									encode_flag);
						}

						String icon = jsonObject.getString("icon");
						int remindMode = jsonObject.getInt("remindMode");
						int respondType = jsonObject.getInt("respondType");
						String mainShow = jsonObject.getString("mainShow");
						// Type 5 expects downResult as a JSON array and stores its serialized
						// text.
						JSONArray url = jsonObject.getJSONArray("downResult");
						String result = url.toString();
						LogUtil.warn("Log", "MessageManage---------------596------->"
								+ result);

						NotificationBean bean = new NotificationBean();
						bean.setTitle(title);
						bean.setContent(notification);
						bean.setRemindMode(remindMode);
						bean.setIcon(icon);
						bean.setRespondType(respondType);
						bean.setDownResult(result);
						bean.setMainShow(mainShow);

						showNotification(bean, encode_flag, "");
					}
				}
				break;
			default:
				break;
			}

		} else {
			// 其他的指令
			LogUtil.debug("Log", "MessageManager-------395---其他的命令-->");
		}

	}

	/**
	 * 显示通知
	 * 
	 * @param bean
	 * @param flag
	 * @param mediaType
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(NotificationBean bean, String flag,
			String mediaType) throws JSONException {
		LogUtil.debug("Log", "MessageManager-----673-------->");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) pushController.getContext()
				.getSystemService(ns);

		// 获得通知图标
		int icon = Preferences.getInt(pushController.getContext(),
				Consts.NOTIFICATION_ICON_NAME);
		// A stored icon resource id of 0 means none was configured, so the platform information
		// icon is used.
		if (icon == 0) {
			icon = android.R.drawable.ic_dialog_info;
		}

		Notification notification = new Notification(icon, bean.getContent(),
				System.currentTimeMillis());

		LogUtil.debug("Log", "MessageManager------------799---->" + bean.getRespondType());
		// 点击通知后的动作
		PendingIntent pendingIntent = null;
		// The respond type picks the click action; an unlisted type leaves pendingIntent null, and
		// the notification then gets no click action.
		switch (bean.getRespondType()) {
		case 1: // 点击之后发送打开通知的广播
			LogUtil.debug("通知", "MessageManaget-------797---无后续动作--->" + flag);
			Intent intent = new Intent(
					Consts.getActionNotificationOpened(pushController
							.getContext()));
			Bundle bundle = new Bundle();
			bundle.putString(Consts.NOTIFICATION_FLAG_BUNDLE, flag);
			bundle.putString(Consts.NOTIFICATION_TITLE, bean.getTitle());
			bundle.putString(Consts.NOTIFICATION_CONTENT, bean.getContent());
			bundle.putString(Consts.NOTIFICATION_EXT, bean.getExt());
			// 广播中传入服务器返回指令中的序列
			bundle.putString(Consts.MESSAGE_BACK_FLAG, flag);
			intent.putExtras(bundle);
			pendingIntent = PendingIntent.getBroadcast(pushController.getContext(),
					nextRequestCode(), intent, 0);

			break;

		case 2: // 打开网站
			LogUtil.debug("打开网站", "MessageManager-----------808-------->");
			JSONObject jsonUrl = bean.getRespondObject();
			String url = jsonUrl.getString("url");

			// An empty url abandons the notification entirely; this is the only respond type that
			// returns early here.
			if (url.length() > 0) {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				pendingIntent = PendingIntent.getActivity(
						pushController.getContext(), nextRequestCode(),
						viewIntent, 0);
			} else {
				return;
			}
			break;

		case 3: // 激活应用--指定了包名和Activity则打开，否则打开本应用的启动Activity
			JSONObject jsonApp = bean.getRespondObject();
			String pName = jsonApp.getString("pName");
			String cName = jsonApp.getString("cName");
			LogUtil.debug("Log", "MessageManager--------545----->" + pName
					+ "---->" + cName);
			Intent appIntent = new Intent("android.intent.action.VIEW");
			// An explicit component is targeted only when both pName and cName are non-empty;
			// otherwise the first launcher activity of this app is looked up.
			if (pName.length() > 0 && cName.length() > 0) {
				LogUtil.warn("Log", "MessageManager-----------542-----激活应用----->"
						+ pName + "--" + cName);
				appIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				ComponentName cn = new ComponentName(pName, cName);
				appIntent.setComponent(cn);
				pendingIntent = PendingIntent.getActivity(
						pushController.getContext(), nextRequestCode(),
						appIntent, 0);
			} else {
				LogUtil.warn("Log", "MessageManager-----------546-----激活应用----->");
				PackageManager manager = pushController.getContext()
						.getPackageManager();
				Intent mainIntent = new Intent("android.intent.action.MAIN",
						null);
				mainIntent.addCategory("android.intent.category.LAUNCHER");
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				mainIntent.setPackage(pushController.getContext()
						.getPackageName());

				List<ResolveInfo> infos = manager.queryIntentActivities(
						mainIntent, 0);
				// queryIntentActivities restricted to this package; with no launcher activity
				// there is no intent and no click action.
				ResolveInfo info = infos.isEmpty() ? null : infos.get(0);
				Intent resultIntent = null;

				if (info != null) {
					String className = info.activityInfo.name;
					resultIntent = new Intent("android.intent.action.MAIN");
					resultIntent.addCategory("android.intent.category.LAUNCHER");
					resultIntent.setComponent(new ComponentName(pushController
							.getContext().getPackageName(), className));
				}

				// The launcher intents use request code 0 rather than a random one.
				if (resultIntent != null)
					pendingIntent = PendingIntent.getActivity(
							pushController.getContext(), 0, resultIntent, 0);
			}
			break;

		case 4: // 下载安装
			LogUtil.debug("通知", "MessageManager-------816--- 后续动作-下载安装-->");
			Intent downloadIntent = new Intent(pushController.getContext(),
					PushService.class);
			Bundle downloadBundle = new Bundle();
			// ACTION_DOWNLOAD---普通的下载
			downloadBundle.putString("action", "ACTION_DOWNLOAD");
			// The download service receives the respond object as JSON text plus the back flag.
			downloadBundle.putString("value", bean.getRespondObject().toString());
			downloadBundle.putString(Consts.NOTIFICATION_FLAG_BUNDLE, flag);
			downloadIntent.putExtras(downloadBundle);
			pendingIntent = PendingIntent.getService(pushController.getContext(),
					nextRequestCode(), downloadIntent, 0);

			break;

		case 5: // 打开本应用的启动Activity
			LogUtil.warn("Log", "MessageManager-----------569-----激活应用----->");

			PackageManager manager = pushController.getContext()
					.getPackageManager();
			Intent mainIntent = new Intent("android.intent.action.MAIN", null);
			mainIntent.addCategory("android.intent.category.LAUNCHER");
			mainIntent.setPackage(pushController.getContext().getPackageName());

			List<ResolveInfo> infos = manager.queryIntentActivities(
					mainIntent, 0);
			ResolveInfo info = infos.isEmpty() ? null : infos.get(0);
			Intent resultIntent = null;

			if (info != null) {
				String className = info.activityInfo.name;
				resultIntent = new Intent("android.intent.action.MAIN");
				resultIntent.addCategory("android.intent.category.LAUNCHER");
				resultIntent.setComponent(new ComponentName(pushController
						.getContext().getPackageName(), className));
			}

			if (resultIntent != null)
				pendingIntent = PendingIntent.getActivity(pushController
						.getContext(), 0, resultIntent, 0);
			break;

		case 6:
			LogUtil.warn("Log", "MessageManage-----939------->");
			Intent hutuiIntent = new Intent(pushController.getContext(),
					PushService.class);
			Bundle hutuiBundle = new Bundle();
			hutuiBundle.putString("action", "ACTION_HUTUI_DOWNLOAD");
			hutuiBundle.putString(Consts.NOTIFICATION_FLAG_BUNDLE, flag);
			// Types 6 and 9 hand the whole bean to PushService as a Serializable extra and differ
			// only in the action string.
			hutuiBundle.putSerializable("value", bean);
			LogUtil.warn("Log", "MessageManage----------947------->" + bean.getTitle()
					+ "-----" + bean.getContent());
			hutuiIntent.putExtras(hutuiBundle);
			pendingIntent = PendingIntent.getService(pushController.getContext(),
					nextRequestCode(), hutuiIntent, 0);
			LogUtil.warn("Log", "MessageManage----------953------->" + bean.getTitle()
					+ "-----" + bean.getContent());
			break;

		case 9:
			LogUtil.warn("Log", "MessageManage-----957------->");
			Intent zhinengIntent = new Intent(pushController.getContext(),
					PushService.class);
			Bundle zhinengBundle = new Bundle();
			zhinengBundle.putString("action", "ACTION_ZHINENG_DOWNLOAD");
			zhinengBundle.putString(Consts.NOTIFICATION_FLAG_BUNDLE, flag);
			zhinengBundle.putSerializable("value", bean);
			LogUtil.warn("Log", "MessageManage----------967------->" + bean.getTitle()
					+ "-----" + bean.getContent());
			zhinengIntent.putExtras(zhinengBundle);
			pendingIntent = PendingIntent.getService(pushController.getContext(),
					nextRequestCode(), zhinengIntent, 0);
			LogUtil.warn("Log", "MessageManage----------971------->" + bean.getTitle()
					+ "-----" + bean.getContent());
			break;

		default:
			break;
		}
		LogUtil.warn("Log", "MessageManage----------975------->" + bean.getTitle() + "-----"
				+ bean.getContent());
		// mediaType
		if (mediaType != null && !mediaType.equals("")) {
			if (!"0".equals(mediaType)) {
				LogUtil.debug("Log", "MessageManager--------------900--富媒体---->");
				Intent richIntent = new Intent(pushController.getContext(),
						PushService.class);
				Bundle richBundle = new Bundle();
				richBundle.putSerializable("value", bean);
				richBundle.putString("action", PushService.getRichMediaAction(pushController
						.getContext()));
				richBundle.putString(Consts.NOTIFICATION_FLAG_BUNDLE, flag);
				
				
				richIntent.putExtras(richBundle);
				pendingIntent = PendingIntent.getService(
						pushController.getContext(), nextRequestCode(), richIntent, 0);

				if (mediaType.equals("1")) {
					mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/picture1.png";
				} else if (mediaType.equals("2")) {
					mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/music1.png";
				} else if (mediaType.equals("3")) {
					mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/video1.png";
				}

				// 是否有内存卡
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					String storagePath = Environment
							.getExternalStorageDirectory() + "/";
					// With mounted storage, images are cached under ZYDownLoad/pic/; creating the
					// folder or finding fewer than 6 files starts the background loader, which
					// returns without waiting.
					File file = new File(storagePath + "ZYDownLoad/pic/");
					// 判定文件夹是否存在
					if (!file.exists()) {
						// 不存在创建文件夹
						file.mkdirs();
						loadImageAsync();
					}
					// 文件夹存在
					else {
						// 查询文件个数
						int fileNum = file.listFiles().length;
						if (fileNum < 6) {
							loadImageAsync();

						} else {
							if (mediaType.equals("1")) {
								mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/picture1.png";
							} else if (mediaType.equals("2")) {
								mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/music1.png";
							} else if (mediaType.equals("3")) {
								mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/video1.png";
							}
							// 截取URL最后一个"/"之后的文件名
							int start = mediaUrl.lastIndexOf("/");

							String fileName = mediaUrl.substring(start + 1,
									mediaUrl.length());

							Bitmap pictureBitmap = BitmapFactory
									.decodeFile(storagePath
											+ "ZYDownLoad/pic//" + fileName);
							if (pictureBitmap != null) {
								int screenHeight = getScreenHeight(service);
								// Scale is screen height over 800: a 1280-pixel screen gives 1.6,
								// so a 200x100 image becomes 320x160.
								float scale = screenHeight / 800f;

								richBitmap = scaleBitmap(pictureBitmap,
										scale * pictureBitmap.getWidth(),
										scale * pictureBitmap.getHeight());
							}
						}
					}
				}
				// 手机没有内存卡
				else {
					if (mediaType.equals("1")) {
						mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/picture1.png";
					} else if (mediaType.equals("2")) {
						mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/music1.png";
					} else if (mediaType.equals("3")) {
						mediaUrl = "http://dl1.pushvendor.example/rpush/client/ico/video1.png";
					}
					// Without external storage the image is downloaded right here on the calling
					// thread, which can block for up to the two 10-second timeouts.
					Bitmap pictureBitmap = downloadBitmap(mediaUrl);

					if (pictureBitmap != null) {
						int screenHeight = getScreenHeight(service);
						float scale = screenHeight / 800f;

						richBitmap = scaleBitmap(pictureBitmap,
								scale * pictureBitmap.getWidth(),
								scale * pictureBitmap.getHeight());
					}
				}
			}
		}
		LogUtil.warn("Log", "MessageManage----------1019------->" + bean.getTitle() + "-----"
				+ bean.getContent());
		// With no click action the notification keeps only the ticker text given to its
		// constructor.
		if (pendingIntent != null) {
			notification.setLatestEventInfo(pushController.getContext()
					.getApplicationContext(), bean.getTitle(), bean.getContent(),
					pendingIntent);
		}
		// 设置通知提醒
		/**
		 * 1:震动和声音 2:声音 3:震动
		 */
		LogUtil.warn("Log", "MessageManage----------1025------->"
				+ bean.getRemindMode());
		// Mode 1 uses sound and vibration and mode 3 only vibration, with a pattern of 0 ms delay
		// then 1500 ms on; mode 2 is sound only, and any other value adds neither.
		switch (bean.getRemindMode()) {
		case 1:
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 0, 1500L };
			notification.defaults |= Notification.DEFAULT_SOUND;
			break;
		case 2:
			notification.defaults |= Notification.DEFAULT_SOUND;
			break;
		case 3:
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 0, 1500L };
			break;
		}
		LogUtil.debug("Log", "MessageManager---------1001---->");
		// 点击后自动取消通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Bitmap bitmap = null;
		// 下载icon，如果不可用，则使用本地应用图标
		String iconUrl = bean.getIcon();
		// A downloaded icon is preferred and this app's own icon is the fallback; exceptions are
		// swallowed, so bitmap may stay null.
		if (iconUrl != null && iconUrl.length() > 0) {
			try {
				bitmap = downloadBitmap(iconUrl);

				if (bitmap == null) {
					bitmap = loadAppIcon(pushController.getContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				bitmap = loadAppIcon(pushController.getContext());
				LogUtil.warn("Log", "MessageManager-------调用本地图标------>" + bitmap);
			} catch (Exception e) {
			}
		}

		// 自定通知样式
		int notificationId = pushController.getContext().getResources()
				.getIdentifier("push_notification", "layout",
						pushController.getContext().getPackageName());
		LogUtil.warn("Log", "MessageManager-------1212------>" + notificationId);
		// The custom layout is found by resource name at runtime; without it the plain
		// notification is posted.
		if (notificationId == 0) {
			LogUtil.warn("Log", "MessageManager-------1214------>" + notificationId);
			try {
				throw new Exception("请确认您的layout文件夹里面有加入push_notification.xml文件？");
			} catch (Exception e) {
				e.printStackTrace();
			}
			nm.notify(nextRequestCode(), notification);

		} else {
			RemoteViews customView = new RemoteViews(pushController.getContext()
					.getPackageName(), notificationId);

			try {
				// 动态设置图标
				int view_id = 0;
				view_id = pushController
						.getContext()
						.getResources()
						.getIdentifier("myNotification_imageView_icon", "id",
								pushController.getContext().getPackageName());
				// Each required view id is checked the same way: a missing id prints a stack
				// trace, posts the plain notification and returns.
				if (view_id == 0) {
					try {
						throw new Exception("layout/push_notification.xml文件已损坏");
					} catch (Exception e) {
						e.printStackTrace();
						nm.notify(nextRequestCode(), notification);
						return;
					}
				}
				// A second download attempt happens only when an icon URL exists and both earlier
				// attempts produced nothing.
				if (iconUrl != null && iconUrl.length() > 0 && bitmap == null) {
					bitmap = downloadBitmap(iconUrl);
				}
				if (bitmap != null) {
					customView.setImageViewBitmap(view_id, bitmap);
				}

				// 动态设置标题
				int title_view_id = 0;
				title_view_id = pushController
						.getContext()
						.getResources()
						.getIdentifier("myNotification_imageView_title", "id",
								pushController.getContext().getPackageName());

				// 没有找到资源，说明layout文件不完整
				if (title_view_id == 0) {
					try {
						throw new Exception("layout/push_notification.xml文件已损坏");
					} catch (Exception e) {
						e.printStackTrace();
						nm.notify(nextRequestCode(), notification);
						return;
					}
				}
				customView.setTextViewText(title_view_id, bean.getTitle());

				// 动态设置内容
				int text_view_id = 0;
				text_view_id = pushController
						.getContext()
						.getResources()
						.getIdentifier("myNotification_imageView_content", "id",
								pushController.getContext().getPackageName());

				// 没有找到资源，说明layout文件不完整
				if (text_view_id == 0) {
					try {
						throw new Exception("layout/push_notification.xml文件已损坏");
					} catch (Exception e) {
						e.printStackTrace();
						nm.notify(nextRequestCode(), notification);
						return;
					}
				}
				customView.setTextViewText(text_view_id, bean.getContent());

				// 加载富媒体推送
				if (mediaType.equals("") || mediaType.equals("0")) {
					int text_view_time = 0;
					text_view_time = pushController
							.getContext()
							.getResources()
							.getIdentifier("myNotification_imageView_time",
									"id",
									pushController.getContext().getPackageName());

					// 没有找到资源，说明layout文件不完整
					if (text_view_time == 0) {
						try {
							throw new Exception("layout/push_notification.xml文件已损坏");
						} catch (Exception e) {
							e.printStackTrace();
							nm.notify(nextRequestCode(), notification);
							return;
						}
					}

					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					String dateTime = formatter.format(date);

					customView.setTextViewText(text_view_time, dateTime);

				} else {
					Thread thread = null;
					// The join blocks until the RichImageTask finishes, so its result can be read
					// right after it.
					if (richBitmap == null) {
						thread = new Thread(new RichImageTask(this));
						thread.start();
						thread.join();
					}

					int rich_view_id = 0;
					rich_view_id = pushController
							.getContext()
							.getResources()
							.getIdentifier("myNotification_rich_imageView",
									"id",
									pushController.getContext().getPackageName());

					if (rich_view_id == 0) {
						try {
							throw new Exception("layout/push_notification.xml文件已损坏");
						} catch (Exception e) {
							e.printStackTrace();
							nm.notify(nextRequestCode(), notification);
							return;
						}
					}

					if (richBitmap != null) {
						customView.setImageViewBitmap(rich_view_id, richBitmap);
					}
				}

				// The custom view is attached only after every id lookup succeeded.
				notification.contentView = customView;

			} catch (Exception e) {
				e.printStackTrace();
				nm.notify(nextRequestCode(), notification);
				return;
			}
			LogUtil.verbose("Log", "MessageManage-------------513------------>"
					+ nextRequestCode());
			// A fresh random id is drawn here, separate from the one printed in the log line
			// above.
			nm.notify(nextRequestCode(), notification);
			LogUtil.verbose("Log", "MessageManage-------------514------------>");
		}
	}

	/**
	 * 广播通知
	 * 
	 * @param title
	 * @param notification
	 * @param ext
	 * @param flag
	 */
	private void broadcastNotification(String title, String notification,
			String ext, String flag) {
		// The bundle carries the notification key, title, body, ext and back flag, so listeners
		// can see the message without tapping it.
		Bundle bundle = new Bundle();
		bundle.putString("key", Consts.MESSAGE_KEY_NOTIFICATION);
		bundle.putString(Consts.NOTIFICATION_TITLE, title);
		bundle.putString(Consts.NOTIFICATION_CONTENT, notification);
		bundle.putString(Consts.NOTIFICATION_EXT, ext);
		bundle.putString(Consts.MESSAGE_BACK_FLAG, flag);

		// The action ends with the app key from manifest meta-data, not with the key carried in
		// the message as in the custom-message case.
		Tool.sendBroast(new SendBroastBean(pushController.getContext(), bundle,
				"com.zypush.android.intent.message."
						+ Tool.getMetaDataByKey(pushController.getContext(), "appkey")));
	}

	static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display height in pixels; the icon size and the rich-image scale above both depend on
		// it.
		return display.getHeight(); // deprecated
	}

	/**
	 * 开启图片加载新线程
	 */

	private void loadImageAsync() {
		// Each call starts a new thread over the same Runnable and does not wait, so the
		// notification is built without its result.
		new Thread(imageLoader).start();
	}
}
