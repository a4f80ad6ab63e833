/*
 * Holds app-wide constants: the server base URL, a preference file name, proxy settings,
 * network-state and result codes, and paths on external storage.
 */
package com.elrafen.common.utils;

import android.os.Environment;

import java.io.File;

public class Constant {

	/** 服务器地址，可由系统属性 elrafen.host 指定 */
	public static final String HOST = System.getProperty("elrafen.host", "203.0.113.10:8080");

	/**
	 * Base that RequestApi.getUrl prefixes to method names; HOST is read once when the class
	 * loads.
	 */
	public static final String IP="http://" + HOST + "/api/";

	public static final String cache = "elrafen.cache";
	
	/**
	 * Unlike the rest, these are mutable statics.
	 */
	public static String PROXY_IP = "";
	public static int PROXY_PORT = 0;
	
	public static final int NET_DISCONNECTED = 0;
	public static final int WIFI_DISCONNECTED = 1;
	public static final int NET_CONNECTED = 2;

	/**
	 * 网络返回标志
	 * */
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_YES = 1;

	/**
	 * sdcard路径
	 */
	public static final File Driv_Path = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/elrafen" + "/");
	
	public static final File Table = new File(Driv_Path + "/elrafen.db");

}
