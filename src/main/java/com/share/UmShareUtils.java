/*
 * Keeps one share helper whose share service is created once, while its context is replaced on
 * every getInt call. openShareBoard sets the text and image and opens the board on that context.
 */
package com.share;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享工具类: 把内容交给分享服务并打开分享面板
 */
public class UmShareUtils {
	private static UmShareUtils umShareUtils = null;

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share.coo", RequestType.SOCIAL);
	private Context context;

	public static UmShareUtils getInt(Context context) {
		if (umShareUtils == null) {
			umShareUtils = new UmShareUtils();
		}
		// 分享面板是对话框, 要用当前的 Activity
		umShareUtils.context = context;
		return umShareUtils;
	}

	public void openShareBoard(String text, int imageRes) {
		mController.setShareContent(text);
		mController.setShareImage(imageRes);
		// The context must be an Activity; if getInt was given any other Context, this cast
		// throws.
		mController.openShare((Activity) context);
	}
}
