// Stand-in of the push SDK: the rich-media pictures lie on the push vendor's server, so nothing is fetched.
package com.syvodor.push.tool;

public class ImageLoadTask implements Runnable {
	public ImageLoadTask(MessageHandler handler) {
	}

	public void run() {
	}
}
