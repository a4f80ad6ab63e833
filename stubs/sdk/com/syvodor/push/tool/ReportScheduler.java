// Stand-in of the push SDK: reports go to the push server, so they are not scheduled here.
package com.syvodor.push.tool;

public class ReportScheduler {
	public static void start(boolean now) {
	}

	public static void cancel() {
	}
}
