// Stand-in of the push SDK: one notification message, as MessageHandler fills and shows it.
package com.syvodor.push.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBean implements Serializable {
	private String title;
	private String content;
	private int remindMode;
	private String icon;
	private int respondType;
	private String respondMsg;
	private String style;
	private String pordersId;
	private String ext;
	private String fileName;
	private String fileSize;
	private String url;
	private String downResult;
	private String theme;
	private String mainShow;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRemindMode() {
		return remindMode;
	}

	public void setRemindMode(int remindMode) {
		this.remindMode = remindMode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getRespondType() {
		return respondType;
	}

	public void setRespondType(int respondType) {
		this.respondType = respondType;
	}

	public void setRespondMsg(String respondMsg) {
		this.respondMsg = respondMsg;
	}

	/** 点击后动作的参数（respondMsg 的 JSON：url，或 pName/cName） */
	public JSONObject getRespondObject() throws JSONException {
		return new JSONObject(respondMsg);
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setPordersId(String pordersId) {
		this.pordersId = pordersId;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDownResult(String downResult) {
		this.downResult = downResult;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setMainShow(String mainShow) {
		this.mainShow = mainShow;
	}
}
