// Stand-in of the share SDK: only what the app calls.
package com.umeng.socialize.bean;

/** What was shared: the text and the image resource. */
public class SocializeEntity {
	private final String shareContent;
	private final int shareImage;

	public SocializeEntity(String shareContent, int shareImage) {
		this.shareContent = shareContent;
		this.shareImage = shareImage;
	}

	public String getShareContent() {
		return shareContent;
	}

	public int getShareImage() {
		return shareImage;
	}
}
