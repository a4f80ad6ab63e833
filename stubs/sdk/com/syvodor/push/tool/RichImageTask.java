// Stand-in of the push SDK: the rich-media picture lies on the push vendor's server, so nothing is fetched.
package com.syvodor.push.tool;

public class RichImageTask implements Runnable {
	public RichImageTask(MessageHandler handler) {
	}

	public void run() {
	}
}
