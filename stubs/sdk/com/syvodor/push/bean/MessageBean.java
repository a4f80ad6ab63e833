// Stand-in of the push SDK: one message from the push server, as its read loop hands it to MessageHandler.
package com.syvodor.push.bean;

public class MessageBean {
	private String command;
	private String content;
	private int type;
	private String backFlag;
	private String appKey;

	public MessageBean(String command, String content, int type, String backFlag, String appKey) {
		this.command = command;
		this.content = content;
		this.type = type;
		this.backFlag = backFlag;
		this.appKey = appKey;
	}

	public String getCommand() {
		return command;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getBackFlag() {
		return backFlag;
	}

	public String getAppKey() {
		return appKey;
	}
}
