/*
 * Base class for the app's screens. Each screen registers itself in a shared static list while it
 * is alive, so the app can finish them all at once. It also keeps a reference-counted loading
 * dialog, and its toasts are skipped once the screen is closing.
 */
package com.elrafen.common.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.obnorel.R;

/**
 * Activity基类:加载框、提示、记录打开的Activity(退出应用时用)
 */
public class BaseActivity extends Activity {
	/** 当前打开的Activity */
	static final List<Activity> activities = new ArrayList<Activity>();
	protected Context context = this;
	private ProgressDialog loadingDialog;
	/** 未返回的请求数,全部返回后关闭加载框 */
	private int loadingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	public void showLoadingDialog() {
		// Each request adds one. Two overlapping calls leave the count at 2, and the dialog only
		// goes away after both have dismissed it.
		loadingCount++;
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.loading));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		// Extra dismisses never push the count below zero.
		if (loadingCount > 0) {
			loadingCount--;
		}
		if (loadingCount == 0 && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void toastIfActive(String msg) {
		// Skips the toast for a screen that is finishing, for example when a reply arrives late.
		if (!isFinishing()) {
			AppUtils.toast(this, msg);
		}
	}

	public void toastIfActive(int resId) {
		toastIfActive(getString(resId));
	}
}
