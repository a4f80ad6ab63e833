/*
 * Carries a verification code together with its phone number.
 */
package com.elrafen.entity;

public class VerifyCodeData {
	public String number;//验证码
	public String phone;//手机号
}
