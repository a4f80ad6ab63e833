// Stand-in of the push SDK: its log, shown after setLogDisplay(true).
package com.syvodor.push.tool;

import android.util.Log;

public class LogUtil {
	static boolean display;

	public static void verbose(String tag, String msg) {
		if (display)
			Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (display)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (display)
			Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (display)
			Log.w(tag, msg);
	}
}
