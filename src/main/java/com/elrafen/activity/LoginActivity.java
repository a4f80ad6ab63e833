/*
 * Signs a user in with phone and password. doLogin reads both fields, verifyInput requires both to
 * be non-empty and the password to have 6–20 characters, and loginWeb sends them as request
 * parameters. The Handler receives the reply under LOGIN_WEB; a user object that parses is bound
 * as the push alias, cached in "elrafen.cache", and the screen then closes. The static
 * loginActivity lets ForgetActivity close this screen after a successful reset; it is set in
 * onCreate and cleared in onDestroy.
 */
package com.elrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.DialogUtil;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.common.utils.TextUtil;
import com.elrafen.entity.UserInfoData;
import com.elrafen.pushutils.PushMethodImpl;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the live instance between onCreate and onDestroy and is null otherwise; ForgetActivity
	 * checks it before calling finish().
	 */
	public static LoginActivity loginActivity = null;
	private Button forgetBt, loginBt, registerBt;
	private EditText phoneEd, passwordEd;
	private String phoneNum, password;
	private final int LOGIN_WEB = 0;// 登录

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginActivity = this;
		initWidget();
	}

	private void initWidget() {
		phoneEd = (EditText) findViewById(R.id.login_phone_ed);
		passwordEd = (EditText) findViewById(R.id.login_password_ed);
		forgetBt = (Button) findViewById(R.id.login_forget_bt);
		loginBt = (Button) findViewById(R.id.login_login_bt);
		registerBt = (Button) findViewById(R.id.login_register_bt);
		forgetBt.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		registerBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_bt:
			// Forget and register open their own screens and leave this one on the back stack.
			startActivity(new Intent(context, ForgetActivity.class));
			break;
		case R.id.login_login_bt:
			doLogin();
			break;
		case R.id.login_register_bt:
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		}
	}

	private void doLogin() {
		phoneNum = phoneEd.getText().toString();
		password = passwordEd.getText().toString();
		if (verifyInput(phoneNum, password)) {
			loginWeb();
		}
	}

	/**
	 * Lengths 6 through 20 inclusive pass. A 5- or 21-character password opens the range dialog,
	 * an empty field opens the empty-input dialog, and only a true result lets loginWeb run.
	 */
	private boolean verifyInput(String phone, String password) {
		boolean pass = false;
		if (!TextUtil.isEmptyString(phone) && !TextUtil.isEmptyString(password)) {
			if (password.length() < 6 || password.length() > 20) {
				DialogUtil.oneButtonMessageDialog(context,
						"输入的密码必须为6-20 位");
			} else
				pass = true;
		} else {
			DialogUtil.oneButtonMessageDialog(context, "手机号和密码不能为空");
		}
		return pass;
	}

	private void loginWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The loading dialog appears only after the request is handed to HttpTask, and the
			// LOGIN_WEB branch dismisses it.
			RequestApi requestApi = new RequestApi(handler, LOGIN_WEB, 0,
					"ImplUserInfogetUserByName.do");
			requestApi.addParam("Q_phone_S_EQ", phoneNum);
			requestApi.addParam("Q_password_S_EQ", password);
			requestApi.addParam("Q_equipment_S_EQ", "android");
			HttpTask.getInstance().execServerApi(context, requestApi);
			showLoadingDialog();
		}
	}
	private UserInfoData userdata;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_WEB:
				String loginresult = (String) msg.obj;
				// 返回内容含密码和token，不写入日志
				AppUtils.log("result----LOGIN_WEB received");
				// Unlike ForgetActivity, a server-OK reply is not checked for status "1": any
				// non-empty body that parses into UserInfoData counts as a successful login.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					if (!TextUtil.isEmptyString(loginresult)) {
						userdata = Resolve.toObject2(loginresult,
								UserInfoData.class);
						if (userdata != null) {
							String userId = userdata.userId;
							PushMethodImpl.getInstance().bindAlias(context,
									userId);
							saveUserInfo(userdata);
							AppUtils.toast(context, "登录成功");
							finish();
						}
					}
				} else {
					// For a reply that is not server-OK, status "-1" selects the wrong-credentials
					// message and any other status is reported as a network error.
					if ("-1".equals(Resolve.getStatusNum(loginresult))) {
						AppUtils.toast(context, "请输入正确的手机号或密码");
					} else {
						AppUtils.toast(context, "网络连接错误");
					}
				}
				dismissLoadingDialog();
				break;
			}
		}
	};

	/**
	 * Uses the same keys as ForgetActivity.saveUserInfo, so either screen leaves the cache in the
	 * same shape; the password goes through AppUtils.passwordHash together with the phone number.
	 */
	private void saveUserInfo(UserInfoData userdata) {
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("phone",
				userdata.phone);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("password",
				AppUtils.passwordHash(userdata.phone, userdata.password));
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("age",
				userdata.age);
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("userId",
				userdata.userId);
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
		// Cleared here so ForgetActivity never calls finish on a destroyed instance.
		loginActivity = null;
	}
}
