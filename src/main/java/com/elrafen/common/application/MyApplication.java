/*
 * Keeps a static reference to the application object once onCreate runs, so code without a Context
 * can reach it; before that, getInstance returns null.
 */
package com.elrafen.common.application;

import android.app.Application;

/**
 * 应用入口,保存全局的Application实例
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}
}
