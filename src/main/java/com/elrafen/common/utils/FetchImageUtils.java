/*
 * Starts the camera or an image picker for a host activity and turns the result into a bitmap of
 * the requested size. A request stores the callback and target size. The host must then forward
 * its onActivityResult here, where the result is decoded, scaled and passed to the callback. Only
 * one request is tracked at a time, so a new one replaces the stored callback and size.
 */
package com.elrafen.common.utils;

import java.io.InputStream;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照或从相册选取图片,结果缩放为指定宽高
 */
public class FetchImageUtils {
	private static final int REQUEST_TAKE_PHOTO = 3021;
	private static final int REQUEST_PICK_PHOTO = 3022;
	private final Activity activity;
	private OnPickFinishedCallback callback;
	private int width, height;

	public interface OnPickFinishedCallback {
		void onPickSuccessed(Bitmap bitmap);

		void onPickFailed();
	}

	public FetchImageUtils(Activity activity) {
		this.activity = activity;
	}

	/** 拍照 */
	public void doTakePhoto(OnPickFinishedCallback cb, int w, int h) {
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO, cb, w, h);
	}

	/** 从相册选取 */
	public void doPickPhotoFromGallery(OnPickFinishedCallback cb, int w, int h) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		start(intent, REQUEST_PICK_PHOTO, cb, w, h);
	}

	private void start(Intent intent, int requestCode, OnPickFinishedCallback cb, int w, int h) {
		callback = cb;
		width = w;
		height = h;
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the intent, failure is reported at once.
			cb.onPickFailed();
		}
	}

	/** 在Activity的onActivityResult中调用 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes other than these two belong to the host and are ignored. If no request was
		// started, there is no callback to answer.
		if (callback == null || requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO) {
			return;
		}
		Bitmap bitmap = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// The camera intent names no output location, so the result is the small bitmap
				// returned in the "data" extra.
				bitmap = data.getParcelableExtra("data");
			} else {
				bitmap = decode(data.getData());
			}
		}
		if (bitmap == null) {
			callback.onPickFailed();
		} else {
			// Scaling ignores aspect ratio, so a 120 by 160 photo requested at 100 by 100 is
			// squeezed into a square. A cancelled or unreadable result goes to onPickFailed
			// instead.
			callback.onPickSuccessed(Bitmap.createScaledBitmap(bitmap, width, height, true));
		}
	}

	private Bitmap decode(Uri uri) {
		try {
			// Any failure to open or decode the stream yields null, which the caller reports as
			// onPickFailed.
			InputStream in = activity.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
