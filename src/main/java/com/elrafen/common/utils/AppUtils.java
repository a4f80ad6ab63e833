/*
 * Collects small static helpers: logging and toasts, image encoding, number and date formatting,
 * exiting the app through BaseActivity's list of open screens, and the password digest kept in
 * local storage.
 */
package com.elrafen.common.utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

/**
 * 应用通用工具类
 */
public class AppUtils {
	private static final String TAG = "elrafen";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 图片转为Base64字符串(JPEG,不换行) */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A quality-90 JPEG drops any alpha channel. NO_WRAP produces one line with no newlines,
		// suitable for a JSON field.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static boolean isOdd(int num) {
		// Testing != 0 rather than == 1 makes negatives work: -3 % 2 is -1, which counts as odd.
		return num % 2 != 0;
	}

	/** 退出应用:结束所有打开的Activity */
	public static void destoryApp(Context context) {
		// Iterates over a copy because finishing an activity can remove it from the shared list.
		// The list is then cleared so nothing stays registered.
		for (Activity activity : new ArrayList<Activity>(BaseActivity.activities)) {
			activity.finish();
		}
		BaseActivity.activities.clear();
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDate3() {
		// Creates a new formatter on each call, since SimpleDateFormat is not thread safe.
		// Locale.US keeps Western digits.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** 保留两位小数 */
	public static String floatPoint2(float num) {
		// Locale.US forces a dot as the decimal separator: 3.456 becomes "3.46".
		return String.format(Locale.US, "%.2f", num);
	}

	/** 本地缓存只存密码的摘要(PBKDF2,以手机号为盐),不存明文 */
	public static String passwordHash(String phone, String password) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// 1000 iterations and a 256-bit key give 32 bytes, which encode to 44 Base64
			// characters. The same phone and password always produce the same text, so a stored
			// digest can be compared with a freshly computed one.
			byte[] hash = factory.generateSecret(new PBEKeySpec(password.toCharArray(), phone.getBytes("UTF-8"), 1000, 256)).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
