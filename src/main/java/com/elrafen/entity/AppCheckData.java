package com.elrafen.entity;

/**
 * All fields are Strings, so appVersion compares as text unless it is parsed.
 */
public class AppCheckData {
	public String appId;
	public String appVersion;//版本号
	public String appDesc;//版本描述
	public String appUrl;//下载地址
	public String createDate;//发布时间
	public String appLink;//跳转地址
}
