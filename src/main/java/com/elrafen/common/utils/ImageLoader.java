/*
 * Loads images from URLs into ImageViews through one shared instance. displayImage tags the view
 * with its URL and shows either a cached bitmap at once or a placeholder. Otherwise it downloads
 * the image on one of three background threads, caches it, and posts it back to the main thread.
 * The tag lets a reused list row ignore a download meant for its old URL.
 */
package com.elrafen.common.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 网络图片加载:后台线程下载,内存缓存,按url标记防止列表复用错位
 */
public class ImageLoader {
	private static ImageLoader inst;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count. 8 MB holds about
	 * fifty-two 200 by 200 ARGB_8888 images at 160,000 bytes each.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageLoader getInst() {
		if (inst == null) {
			inst = new ImageLoader();
		}
		return inst;
	}

	public void displayImage(final ImageView view, final String url, int defaultRes) {
		// The tag is set before anything else, so the latest call for a view always wins.
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultRes);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// Failed downloads are not cached, so the next call for the same URL tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 控件仍对应该url时才显示
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
