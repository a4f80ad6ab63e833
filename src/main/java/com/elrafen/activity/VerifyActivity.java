/*
 * Second step of registration. Phone, password and the expected verification code arrive as Intent
 * extras; the typed code is compared locally, and on a match phone and password go on to
 * RegisterFinishActivity. The resend button asks the server for a new code, and the handler
 * replaces the expected code and restarts a 60-second countdown that keeps resend disabled. A
 * static reference to the running instance is set in onCreate and cleared in onDestroy.
 */
package com.elrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.elrafen.common.utils.TextUtil;
import com.elrafen.entity.VerifyCodeData;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

	private EditText verifyEd;
	private Button reSendBt,nextBt;
	private String verifyCode;
	private String phoneNum;
	private String password;
	private Intent getIntent;
	private final int GET_VERIFY = 0;
	/**
	 * Set in onCreate and nulled in onDestroy; other code can reach the live instance through it.
	 */
	public static VerifyActivity verifyActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		verifyActivity = this;
		initWidget();
		getIntent = getIntent();
		password = getIntent.getStringExtra("password");
		phoneNum = getIntent.getStringExtra("phone");
		// The expected code; checkVerify compares against it and a successful resend replaces it.
		verifyCode = getIntent.getStringExtra("verify");
		// Started at once so resend stays disabled for the first 60 seconds.
		timer.start();// 倒计时开始
	}

	private void initWidget() {
		verifyEd = (EditText) findViewById(R.id.verify_verify_ed);
		reSendBt = (Button) findViewById(R.id.verify_resend_bt);
		nextBt = (Button) findViewById(R.id.verify_next_bt);
		reSendBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_resend_bt:
			getVerifyWeb();
			break;
		case R.id.verify_next_bt:
			// 判断验证码是否正确
			if (checkVerify()) {
				// This screen is not finished here, so it stays on the back stack.
				Intent it = new Intent(context, RegisterFinishActivity.class);
				it.putExtra("phone", phoneNum);
				it.putExtra("password", password);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkVerify() {
		boolean flag=false;
		String myVerifyNum = verifyEd.getText().toString();
		if (TextUtil.isEmptyString(myVerifyNum)) {
			AppUtils.toast(context, "请输入验证码");
		} else {
			// Exact match; if the "verify" extra was missing and no resend succeeded, every
			// non-empty input fails.
			if (myVerifyNum.equals(verifyCode)) {
				flag = true;
			} else {
				AppUtils.toast(context, "请输入正确的验证码");
			}
		}
		return flag;
	}

	private void getVerifyWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "ImplUserInfovalidation.do";
		RequestApi mApi = new RequestApi(handler, GET_VERIFY, 0, url);
		mApi.addParam("phone", phoneNum);
		HttpTask.getInstance().execServerApi(context, mApi);
		// Shown after queuing; the handler dismisses it on every outcome of this message.
		showLoadingDialog();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_VERIFY:
				String result = (String) msg.obj;
				// the response carries the verification code, so only the event is logged
				AppUtils.log("result----GET_VERIFY");
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					String statusNum = Resolve.getStatusNum(result);
					if ("1".equals(statusNum)) {// 验证码获取成功
						VerifyCodeData verifyData = Resolve.toObject2(result,
								VerifyCodeData.class);
						if (verifyData != null) {
							AppUtils.toast(context, "发送验证码成功");
							// Later checks use the new code, so the one passed in the Intent no
							// longer matches.
							verifyCode = verifyData.number;// 保存获取到的验证码
							timer.start();
						}
					} else {
						AppUtils.toast(context, "验证码发送失败");
					}
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				dismissLoadingDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 60000 ms total in 1000 ms ticks; with 45999 ms left the label reads "重发(45)" by integer
	 * division.
	 */
	private MyCountDownTimer timer = new MyCountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished, int precent) {
			// Reapplied on each tick, so the button stays gray and unclickable throughout.
			reSendBt.setBackgroundResource(R.drawable.bt_gray_unclick);
			reSendBt.setText("重发(" + millisUntilFinished / 1000 + ")");
			reSendBt.setClickable(false);
		}

		@Override
		public void onFinish() {
			// Restores the clickable look and plain label when the countdown ends.
			reSendBt.setBackgroundResource(R.drawable.bt_yellow_selector);
			reSendBt.setText("重发");
			reSendBt.setClickable(true);
		}

		@Override
		public void onPauseTick(int precent) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so it no longer drives the resend button once the screen is gone.
		timer.cancel();
		verifyActivity = null;
	}
}
