// Stand-in of the push SDK: uploads go to the push server, so they are not scheduled here.
package com.syvodor.push.tool;

public class UploadScheduler {
	public static void start(boolean now) {
	}

	public static void cancel() {
	}

	public static void setDelay(long delay) {
	}
}
