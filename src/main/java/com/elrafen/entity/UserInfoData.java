package com.elrafen.entity;

/**
 * Every field, including the sex, type and status codes, is a String, so compare against "0", "1"
 * and so on.
 */
public class UserInfoData {
	public String userId;//用户id
	public String account;//账号
	public String username;//用户名
	public String phone;//手机号
	public String password;//密码
	public String sex;//性别(0:男,1:女)
	public String age;//年龄
	public String number;//验证码
	public String userimages;//用户头像
	public String type;//账号来源(0:本接口,1:微信,2:QQ 3：新浪)
	public String email;//邮箱
	public String token;//个推token
	public String bean;//鹿豆数量
	public String status;//1-有效,2-审核 0:无效
	public String equipment;//手机设备型号
	public String createTime;//创建日期
	public String updateTime;//修改日期
	public String remark;//备注1
	public String remark2;//备注2
}
