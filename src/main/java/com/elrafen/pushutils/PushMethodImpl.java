package com.elrafen.pushutils;

import android.content.Context;

import com.syvodor.push.tool.PushManager;

import java.util.List;

/**
 * Each method forwards its arguments unchanged to the PushManager singleton and keeps no state of
 * its own.
 */
public class PushMethodImpl {

	private static PushMethodImpl method;

	
	/**
	 * Created on the first call and reused on every later call.
	 */
	public static PushMethodImpl getInstance(){
		if(method == null)
			 method = new PushMethodImpl();
		return method;
	}
	
	/**
	 * 连接服务器
	 * @param context
	 * @return true or false
	 */
	public boolean connect(Context context) {
		// Returns the SDK's connect result as is, with the second argument always true.
		return PushManager.getInstance().connect(context.getApplicationContext(),true);
	}
	
	/**
	 * 通知自定义图
	 * @param context
	 * @param resId
	 */
	public void setNotificationIcon(Context context, int resId) {
		PushManager.getInstance().setNotificationIcon(context,resId);
	}

	/**
	 * 是否显示push
	 * @param show
	 */
	public void isShowNotificationMessage(boolean show){
		PushManager.getInstance().isShowNotificationMessage(show);
	}

	/**
	 * 设置本地消息提醒
	 * @param context
	 * @param isOpenRemind  true 开启 false关闭
	 * @param remindContent 提醒内容
	 */
	public void isOpenRemind(Context context, boolean isOpenRemind,
			String remindContent, int whichSunday ,int hour, int min) {
		// whichSunday, hour and min go through unchecked, so any range rules are the SDK's.
		PushManager.getInstance().isOpenRemind(context, isOpenRemind, remindContent, whichSunday,hour,min);
	}
	
	/**
	 * 绑定别名
	 * @param alias
	 */
	public void bindAlias(Context context ,String alias)
	{
		// The application context is passed here, as in connect, clearAlias, clearTags and
		// isAllowUploadGpsMessage. The other methods pass the caller's context as given.
		PushManager.getInstance().bindAlias(context.getApplicationContext(),alias); 
	}
	
	/**
	 * 清除别名
	 * @param context
	 */
	public void clearAlias(Context context)
	{
		PushManager.getInstance().clearAlias(context.getApplicationContext());
	}
	
	/**
	 * 设置标签（可以是多个标签）
	 * @param tags
	 */
	public void setTags(Context context, List<String> tags)
	{
		PushManager.getInstance().setTags(context,tags);
	}
	
	/**
	 * 清除标签
	 * @param context
	 */
	public void clearTags(Context context)
	{
		PushManager.getInstance().clearTags(context.getApplicationContext());
	}
	
	/**
	 * 是否接受消息
	 * @param context
	 * @param isReceive
	 */
	public void isStopMessage(Context context,boolean isReceive)
	{
		PushManager.getInstance().isStopMessage(context, isReceive);
	}
	
	/**
	 * 设置接受消息时间
	 * @param context
	 * @param week 星期
	 * @param startTime 开始时间 
	 * @param endTime 结束时间
	 */
	public void setPushReceviceTime(Context context,String week,String startTime,String endTime)
	{
		PushManager.getInstance().setPushReceviceTime(context, week, startTime, endTime);
	}
	
	/**
	 * 是否显示Log
	 * @param show
	 */
	public void setLogDisplay(boolean show )
	{
		PushManager.getInstance().setLogDisplay(show);
		
	}
	
	/**
	 * 获取设备Id
	 */
	public void getDeviceId(Context context){
		PushManager.getInstance().getDeviceId(context);
	}
	
	/**
	 * 是否允许上传GPS信息
	 * @param context
	 * @param isAllow
	 * @param isMinute 上传间隔
	 */
	public void isAllowUploadGpsMessage(Context context,boolean isAllow, int isMinute){
		// isMinute is the upload interval in minutes. It is passed on without a range check.
		PushManager.getInstance().isAllowUploadGpsMessage(context.getApplicationContext(),isAllow, isMinute);
	}
	
	/**
	 * 上传经纬度
	 * @param context
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param type  类型
	 */
	public void UploadGpsMessage(Context context,String longitude,String latitude,String type){
		PushManager.getInstance().UploadGpsMessage(context, longitude, latitude, type);
	}
	
}
