/*
 * Serializable holder for one advertisement: a slogan, a small home-page image, seven popup
 * images, link type and target URL, publish flag, timestamps and remarks, all kept as public
 * strings.
 */
package com.elrafen.entity;

import java.io.Serializable;

public class AdsData implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling the class.
	 */
	private static final long serialVersionUID = -4907093874508066860L;
	public String adsId;//广告id
	public String adSlogan;//广告标语
	public String smallImage;//首页小广告图片
	public String bigImage;//app内部广告弹出框广告图片
	public String bigImage1;//app内部广告弹出框广告图片
	public String bigImage2;//app内部广告弹出框广告图片
	public String bigImage3;//app内部广告弹出框广告图片
	public String bigImage4;//app内部广告弹出框广告图片
	public String bigImage5;//app内部广告弹出框广告图片
	public String bigImage6;//app内部广告弹出框广告图片
	public String linkType;//0:本APP，1:外链接
	public String type;
	public String url;
	public String isPublish;
	public String createTime;
	public String updateTime;
	public String remark;
	public String remark2;
}
