/*
 * Runs a shake-for-beans screen. On a shake with no round in progress, it sets isGetData, starts a
 * 5 s fallback timer, sends the award request and plays a sound. The reply sets flag (1 prize, 2
 * no prize, 3 no shakes left). For flags 1 and 2 it also fetches the new bean count into
 * preferences and swaps the fallback timer for a 1.5 s timer2. When timer2 ends it plays a second
 * sound and shows the matching dialog. isGetData is cleared by the fallback timer, by an
 * unrecognised failure status, or by the OK button of any result dialog.
 */
package com.elrafen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.MyCountDownTimer;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.ShakeListener;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.ShakeData;

public class ShakeActivity extends BaseActivity {

	/**
	 * What-codes passed to RequestApi and matched in the handler to tell the award reply from the
	 * bean-count reply.
	 */
	private final int SHAKE_WEB = 0;
	private final int GETBEAN_WEB = 1;
	private ShakeListener shakelistener;
	private int height, width;
	/**
	 * 0 means no dialog is pending. The handler sets it, and timer2.onFinish reads it and resets
	 * it to 0.
	 */
	private int flag;
	/**
	 * Read once in onCreate and used by shakeWeb; getBeanWeb reads it from preferences again.
	 */
	private String userId;
	private String beansNum;
	/**
	 * Filled on a successful award reply; timer2 reads its beans only when flag is 1.
	 */
	private ShakeData data;
	/**
	 * Gate that stays true from a shake until the round ends, so further shakes are ignored.
	 */
	private boolean isGetData;
	/**
	 * Holds the most recently created player; each player releases itself through
	 * releaseOnCompletion.
	 */
	private MediaPlayer mediaPlayer;
	// 音效播完即释放
	private MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		userId = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("userId");// 取出用户ID
		beansNum = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("beans");
		Display display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh listener is created on every resume because onPause stops the previous one.
		shakelistener = new ShakeListener(context);
		shakelistener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// Only the first shake of a round passes. For example, three quick shakes send one
				// request.
				if (!isGetData) {
					isGetData = true;
					timer.start();// 防止一次摇一摇多次请求数据的问题
					shakeWeb();
					AppUtils.log("RRRRRRRRRR--请求数据");
					// 摇一摇音效
					mediaPlayer = MediaPlayer.create(context, R.raw.shake1);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setLooping(false);
					mediaPlayer.setOnCompletionListener(releaseOnCompletion);
					mediaPlayer.start();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		shakelistener.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		shakelistener.stop();
	}
	
	/**
	 * 5000 ms total. onFinish clears the gate when no reply has cancelled the timer first, such as
	 * after an empty or unparseable success reply or with no network.
	 */
	private MyCountDownTimer timer = new MyCountDownTimer(5 * 1000, 1 * 1000) {
		@Override
		public void onTick(long millisUntilFinished, int percentage) {

		}

		@Override
		public void onPauseTick(int precent) {

		}

		@Override
		public void onFinish() {
			isGetData = false;
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHAKE_WEB: {
				String shakeJson = (String) msg.obj;
				AppUtils.log("result----GETAD_WEB:" + shakeJson);
				// Success is acted on only when the body is non-empty and parses. Otherwise the
				// fallback timer keeps running and reopens shaking after 5 s.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					if (!TextUtils.isEmpty(shakeJson)) {
						data = Resolve.toObject2(shakeJson, ShakeData.class);
						if (data != null) {
							flag = 1;
							getBeanWeb();
							// Cancelling the fallback keeps isGetData true while the result dialog
							// is pending; the dialog's OK button clears it.
							timer.cancel();
							timer2.start();
						}
					}
				} else {
					// Status "2" still refreshes beans. Status "-1" skips that. Any other status
					// clears the gate at once, and because flag stays 0, timer2 then plays the
					// sound but shows no dialog.
					if ("2".equals(Resolve.getStatusNum(shakeJson))) {
						flag = 2;
						getBeanWeb();
					} else if ("-1".equals(Resolve.getStatusNum(shakeJson))) {
						flag = 3;
					} else {
						isGetData = false;
						AppUtils.toast(context, "网络连接错误");
					}
					timer.cancel();
					timer2.start();
				}
				dismissLoadingDialog();
				break;
			}
			case GETBEAN_WEB: {
				String beanjson = (String) msg.obj;
				AppUtils.log("result----GETBEAN_WEB:" + beanjson);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// This local shadows the beansNum field; only the preferences value is
					// updated.
					String beansNum = Resolve.getStringResult(beanjson, "beans");
					SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("beans", beansNum);
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				break;
			}
			}
		}
	};

	// 网络请求--摇一摇抽豆
	private void shakeWeb() {
		// Without a network no request is sent, and the gate remains set until the 5 s timer
		// clears it.
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String param = "userId=" + userId;
			RequestApi requestApi = new RequestApi(handler, SHAKE_WEB, 0, "ImplShakegetAward.do", param);
			HttpTask.getInstance().execServerApi(context, requestApi);
			showLoadingDialog();
		}
	}

	// 摇豆后更新豆数
	private void getBeanWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// If no user ID is cached, no request is sent and the stored bean count stays as it
			// was.
			String userId = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("userId");
			if (!TextUtils.isEmpty(userId)) {
				String param = "userId=" + userId;
				RequestApi requestApi = new RequestApi(handler, GETBEAN_WEB, 0, "ImplUserInfogetBean.do", param);
				HttpTask.getInstance().execServerApi(context, requestApi);
			}
		}
	}
	
	
	/**
	 * A 1500 ms delay between the reply and the result sound and dialog.
	 */
	private MyCountDownTimer timer2 = new MyCountDownTimer(1500, 1 * 1000) {
		@Override
		public void onTick(long millisUntilFinished, int percentage) {

		}

		@Override
		public void onPauseTick(int precent) {

		}

		@Override
		public void onFinish() {
			// 已离开界面:不再播放音效和弹框
			if (isFinishing()) {
				return;
			}
			mediaPlayer = MediaPlayer.create(ShakeActivity.this, R.raw.shake2);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(releaseOnCompletion);
			mediaPlayer.start();
			// Only flags 1 to 3 open a dialog; data is non-null whenever flag is 1, because both
			// are set in the same branch.
			if (flag == 1) {
				showPrizeDialog(data.beans);
			} else if (flag == 2) {
				showNoPrizeDialog();
			} else if (flag == 3) {
				showNoShakeDialog();
			}
			flag = 0;
		}
	};

	// 中奖
	private void showPrizeDialog(String beanNum) {
		// The dialog cannot be cancelled by Back or an outside touch, so its OK button is the only
		// way to close it and clear isGetData. The other two result dialogs follow the same rule.
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.prize_alertdialog);

		// Only narrow screens get a fixed width, for example 320 / 1.1 = 290 px.
		if (width <= 320) {
			WindowManager.LayoutParams lParams = diaLog.getWindow().getAttributes();
			lParams.width = (int) (width / 1.1);
			lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lParams);
		}
		TextView beanNumTx = (TextView) window.findViewById(R.id.prize_beanNum);
		beanNumTx.setText(beanNum);

		Button okBt = (Button) window.findViewById(R.id.prize_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isGetData = false;
				diaLog.cancel();
			}
		});
	}
	
	// 没中奖
	private void showNoPrizeDialog() {
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.noprize_alertdialog);

		if (width <= 320) {
			WindowManager.LayoutParams lParams = diaLog.getWindow().getAttributes();
			lParams.width = (int) (width / 1.1);
			lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lParams);
		}

		Button okBt = (Button) window.findViewById(R.id.noprize_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isGetData = false;
				diaLog.cancel();
			}
		});
	}
	
	// 不能再摇
	private void showNoShakeDialog() {
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.noshake_alertdialog);

		if (width <= 320) {
			WindowManager.LayoutParams lParams = diaLog.getWindow().getAttributes();
			lParams.width = (int) (width / 1.1);
			lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lParams);
		}

		Button okBt = (Button) window.findViewById(R.id.noshake_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isGetData = false;
				diaLog.cancel();
			}
		});
	}
	

}
