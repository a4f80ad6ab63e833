// Stand-in of the push SDK: the connection watch belongs to the push server's link, so it does nothing here.
package com.syvodor.push.tool;

public class ConnectionState {
	public static void setEnabled(boolean enabled) {
	}
}
