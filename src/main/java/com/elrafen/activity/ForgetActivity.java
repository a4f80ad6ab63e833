/*
 * Resets a forgotten password in two server round trips: the resend button sends the typed phone
 * number to request a verification code, and the finish button checks the code and the new
 * password locally before sending them. Both replies arrive through one Handler keyed by
 * GET_VERIFY and Forget_WEB. The handler either stores the returned code and restarts a 60-second
 * resend countdown, or, after a successful reset, caches the returned user data, binds a push
 * alias and closes both this screen and the login screen. The finish step can only pass once a
 * code has arrived, since verifyCode is set solely by the handler.
 */
package com.elrafen.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.MyCountDownTimer;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.common.utils.TextUtil;
import com.elrafen.entity.UserInfoData;
import com.elrafen.entity.VerifyCodeData;
import com.elrafen.pushutils.PushMethodImpl;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request ids are handed to RequestApi and come back as msg.what, so the handler's switch
	 * depends on the two values staying distinct.
	 */
	private final int GET_VERIFY = 0;// 发送验证码
	private final int Forget_WEB = 1;// 修改密码
	private Button reSendBt, finishBt;
	private EditText phoneEd, verifyEd, passwordEd, secpasswordEd;
	/**
	 * phoneNum is read only when the resend button is clicked, so the reset request carries the
	 * number a code was requested for, not whatever the field holds at finish time.
	 */
	private String phoneNum, verifyCode, password, secpassword;
	/**
	 * Counts down 60000 ms in 1000 ms steps; while it runs the resend button is grey and
	 * unclickable, so no new code can be requested until onFinish restores it.
	 */
	private MyCountDownTimer timer = new MyCountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished, int percent) {
			reSendBt.setBackgroundResource(R.drawable.bt_gray_unclick);
			// Integer division drops the fraction, e.g. 42500 ms remaining shows "重发(42)".
			reSendBt.setText("重发(" + millisUntilFinished / 1000 + ")");
			reSendBt.setClickable(false);
		}

		@Override
		public void onPauseTick(int precent) {
		}

		@Override
		public void onFinish() {
			reSendBt.setBackgroundResource(R.drawable.bt_yellow_selector);
			reSendBt.setText("重发");
			reSendBt.setClickable(true);
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initWidget();
	}

	private void initWidget() {
		phoneEd = (EditText) findViewById(R.id.forget_phone_ed);
		verifyEd = (EditText) findViewById(R.id.forget_verify_ed);
		passwordEd = (EditText) findViewById(R.id.forget_password_ed);
		secpasswordEd = (EditText) findViewById(R.id.forget_secpassword_ed);
		reSendBt = (Button) findViewById(R.id.forget_resend_bt);
		finishBt = (Button) findViewById(R.id.forget_finish_bt);
		reSendBt.setOnClickListener(this);
		finishBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty phone field only shows a prompt; no request is sent and the countdown does not
		// start.
		case R.id.forget_resend_bt:// 点击获取验证码
			phoneNum = phoneEd.getText().toString();
			if (!TextUtils.isEmpty(phoneNum)) {
				getVerifyWeb();
			} else {
				AppUtils.toast(context, "请输入您的手机号码");
			}
			break;
		case R.id.forget_finish_bt:// 点击完成修改密码
			password = passwordEd.getText().toString();
			secpassword = secpasswordEd.getText().toString();
			// checkVerify runs first, and each check toasts its own message, so with short-circuit
			// && the user sees only the first failing reason.
			if (checkVerify() && checkPassword()
					&& !TextUtils.isEmpty(phoneNum)
					&& !TextUtils.isEmpty(password)) {
				modifyPasswordWeb();
			}
			break;
		}
	}

	/**
	 * 校验密码
	 * 
	 * @return
	 */
	private boolean checkPassword() {
		// The password must have at least 6 characters and match the confirmation; e.g. "abc12"
		// fails on length before the match is ever checked.
		boolean pass = false;
		if (password.length() >= 6) {
			if (secpassword.equals(password)) {
				pass = true;
			} else
				AppUtils.toast(context, "请输入相同的密码");
		} else
			AppUtils.toast(context, "输入的密码不能小于6位");
		return pass;
	}

	/**
	 * 校验验证码
	 * 
	 * @return
	 */
	private boolean checkVerify() {
		// The order matters: a missing received code is reported before an empty entry, so typing
		// a code without having requested one still asks the user to request it.
		boolean pass = false;
		String editNum = verifyEd.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			AppUtils.toast(context, "请获取验证码");
		} else if (TextUtil.isEmptyString(editNum)) {
			AppUtils.toast(context, "请输入验证码");
		} else if (editNum.equals(verifyCode)) {
			pass = true;
		} else
			AppUtils.toast(context, "请输入正确的验证码");
		return pass;
	}

	private void getVerifyWeb() {
		// Without a network only a toast is shown; no loading dialog is opened, so there is
		// nothing for the handler to dismiss.
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestApi requestApi = new RequestApi(handler, GET_VERIFY, 0,
					"ImplUserInfovalidation2.do");
			requestApi.addParam("phone", phoneNum);
			HttpTask.getInstance().execServerApi(context, requestApi);
			// The handler's GET_VERIFY branch dismisses this dialog whatever the outcome.
			showLoadingDialog();
		}
	}

	private void modifyPasswordWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showLoadingDialog();
			// Uri.encode percent-encodes both values so characters such as '&' or '=' in the
			// password cannot split the form string; e.g. "a&b=1" becomes "a%26b%3D1".
			String param = "phone=" + Uri.encode(phoneNum) + "&password=" + Uri.encode(password)
					+ "&equipment=android";
			RequestApi requestApi = new RequestApi(handler, Forget_WEB, 0,
					"ImplUserInfofindPassword.do", param);
			HttpTask.getInstance().execServerApi(context, requestApi);
		}
	}
	private UserInfoData userdata;
	/**
	 * A Handler created without a Looper binds to the creating thread's looper, here the main
	 * thread, so the callbacks below can update views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VERIFY:// 发送验证码
				String result = (String) msg.obj;
				AppUtils.log("result----GET_VERIFY:" + result);
				// On a server-OK reply, only status "1" with a body that parses stores the code
				// and starts the countdown; any other status ends silently with just the dialog
				// dismissed.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					if ("1".equals(Resolve.getStatusNum(result))) {
						VerifyCodeData data = Resolve.toObject2(result,
								VerifyCodeData.class);
						if (data != null) {
							AppUtils.toast(context, "发送验证码成功");
							verifyCode = data.number;
							// 验证码定时重置
							timer.start();
						}
					}
				} else {
					// For a reply that is not server-OK, status "-2" gets the unregistered-number
					// message and every other status a generic send failure.
					if ("-2".equals(Resolve.getStatusNum(result))) {
						AppUtils.toast(context, "该手机号码未注册");
					} else {
						AppUtils.toast(context, "验证码发送失败");
					}
				}
				dismissLoadingDialog();
				break;
			case Forget_WEB:// 修改密码
				String forgetJson = (String) msg.obj;
				// 返回内容含密码和token，不写入日志
				AppUtils.log("result----Forget_WEB received");
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// An empty body on a server-OK reply shows nothing and only dismisses the
					// dialog.
					if (!TextUtil.isEmptyString(forgetJson)) {
						if ("1".equals(Resolve.getStatusNum(forgetJson))) {
							AppUtils.toast(context, "密码修改成功");
							userdata = Resolve.toObject2(forgetJson,
									UserInfoData.class);
							if (userdata != null) {
								String userId = userdata.userId;
								PushMethodImpl.getInstance().bindAlias(context,
										userId);
								saveUserInfo(userdata);
								// 销毁登录界面
								if (LoginActivity.loginActivity != null) {
									LoginActivity.loginActivity.finish();
								}
								// If the body parses to null the screen stays open, although the
								// success toast has already been shown.
								finish();
							}
						} else {
							AppUtils.toast(context, "密码修改失败");
						}
					}
				} else {
					toastIfActive("网络连接错误");
				}
				dismissLoadingDialog();
				break;
			}
		}
	};
	/**
	 * Writes each field to the "elrafen.cache" preferences, which PrizesActivity reads userId
	 * from; the password is stored as AppUtils.passwordHash(phone, password), not as the returned
	 * text.
	 */
	private void saveUserInfo(UserInfoData userdata) {
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("phone",
				userdata.phone);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("password",
				AppUtils.passwordHash(userdata.phone, userdata.password));
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("userId",
				userdata.userId);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("age",
				userdata.age);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("username",
				userdata.username);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("sex",
				userdata.sex);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("userimages",
				userdata.userimages);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("status",
				userdata.status);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("token",
				userdata.token);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("beans",
				userdata.bean);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the countdown stops further ticks from updating the button after the activity
		// is gone.
		timer.cancel();
	}
}
