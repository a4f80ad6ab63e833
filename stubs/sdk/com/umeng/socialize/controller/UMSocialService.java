// Stand-in of the share SDK: only what the app calls.
package com.umeng.socialize.controller;

import java.util.LinkedHashSet;
import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final Set<CallbackConfig.ICallbackListener> listeners = new LinkedHashSet<CallbackConfig.ICallbackListener>();
	private String shareContent;
	private int shareImage;

	UMSocialService() {
	}

	/** A listener registered twice is told once. */
	public void registerListener(CallbackConfig.ICallbackListener listener) {
		listeners.add(listener);
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setShareImage(int imageRes) {
		shareImage = imageRes;
	}

	/**
	 * The share board: a dialog listing the platforms. Choosing one tells each SnsPostListener
	 * onStart, then onComplete(platform, 200, entity).
	 */
	public void openShare(Activity activity) {
		final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].name();
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SocializeEntity entity = new SocializeEntity(shareContent, shareImage);
						for (CallbackConfig.ICallbackListener l : listeners.toArray(new CallbackConfig.ICallbackListener[0])) {
							if (l instanceof SocializeListeners.SnsPostListener) {
								SocializeListeners.SnsPostListener post = (SocializeListeners.SnsPostListener) l;
								post.onStart();
								// This stub reports code 200 at once and posts nothing to the
								// chosen platform, unlike the Umeng SDK, which shares through that
								// platform and passes on its real result code.
								post.onComplete(platforms[which], 200, entity);
							}
						}
					}
				}).show();
	}
}
