/*
 * Shows one city-buy activity loaded from the server and lets the user shake the phone to spend
 * beans on a chance at its prize. onCreate reads the intent extras and the cached bean count and
 * userId, then requests the detail; the handler receives each HttpTask reply by request code and
 * fills the views. In onResume a ShakeListener is registered, and each shake that passes the
 * isGetData gate plays a sound and calls shakeWeb. The reply sets flag and starts timer2, whose
 * finish plays a second sound and opens the dialog for that outcome. Bean counts are refreshed
 * through getBeanWeb and cached in SharedPreferences under "elrafen.cache".
 */
package com.elrafen.activity;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.common.utils.MyCountDownTimer;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.ShakeListener;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.CityBuyDetailData;
import com.share.UmShareUtils;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class CityBuyDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button shareBt;
	private ImageView goodImage;
	private TextView goodInfoTx;
	private TextView buyBeanTx;
	private TextView panicTx;
	private TextView priceTx;
	private TextView priceTx2;
	private TextView beanNumTx;    
	private TextView contentTx;
	private ImageView lineImage;
	private ShakeListener shakelistener;
	/**
	 * Bean count as a string, taken from the cache; shakeWeb compares it with detailData.minus as
	 * integers.
	 */
	private String beansNum;
	/**
	 * Relative image path from the intent, appended to the host URL in the prize dialog.
	 */
	private String smallimage;
	private String activityName;
	private String activityId;
	private TextView timeTx;
	private String userId;
	private TextView addressTx;
	private TextView phoneTx;
	/**
	 * Null until the GETACTIVITY_WEB reply parses; while null, shaking sends no request.
	 */
	private CityBuyDetailData detailData;
	private int height;
	/**
	 * Screen width in pixels, read once in initWidget; every dialog narrows itself when this is
	 * 320 or less.
	 */
	private int width;
	/**
	 * Holds the most recent player only; each player is given releaseOnCompletion, so it frees
	 * itself after one playback.
	 */
	private MediaPlayer mediaPlayer;
	// 音效播完即释放
	private MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	/**
	 * Outcome of the last shake reply, read and reset by timer2: 1 prize, 2 no prize, 3 no shake,
	 * 4 no goods, 0 no dialog.
	 */
	private int flag;
	/**
	 * Request codes passed to RequestApi and returned as msg.what, so the handler knows which
	 * reply it holds.
	 */
	private final int GETACTIVITY_WEB = 0;
	private final int SHAKE_WEB = 1;
	private final int GETBEAN_WEB = 2;
	
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share.coo", RequestType.SOCIAL);
	/**
	 * Keeps a shake from sending a second request. Set in onShake; cleared by timer's finish, by
	 * the dialog OK buttons, or by an unrecognised shake status.
	 */
	private boolean isGetData;
	/**
	 * 计时器定义--防止短时间多次请求数据
	 */
	private MyCountDownTimer timer = new MyCountDownTimer(5000,
			1000) {
		// Only onFinish acts: five seconds after a shake it reopens shaking, unless a SHAKE_WEB
		// reply cancelled it first, in which case a dialog button or the status branch must clear
		// isGetData.
		@Override
		public void onTick(long millisUntilFinished, int onTimerPrecent) {
		}

		@Override
		public void onPauseTick(int onPauseTimerPrecent) {

		}

		@Override
		public void onFinish() {
			isGetData = false;
		}
	};
	/**
	 * Created on the thread that builds the activity, so replies run on the main thread. msg.obj
	 * is the JSON reply text and arg2 the result code.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETACTIVITY_WEB:
				String activityjson = (String) msg.obj;
				AppUtils.log("result----GETACTIVITY_WEB:" + activityjson);
				// arg2 == RESULT_SERVER_OK marks a successful request. Anything else is reported as a
				// network error.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// The detail's content field is HTML, rendered through Html.fromHtml before
					// setData fills the other views.
					detailData = Resolve.toObject2(activityjson,
							CityBuyDetailData.class);
					if (detailData!=null) {
						String myHtml = detailData.content;
						Spanned htmlText = Html.fromHtml(myHtml);
						contentTx.setText(htmlText);
						setData();
					}
				} else {
					AppUtils.toast(context, "网络连接错误");
				}

				// Dismissed on success and failure alike, closing the loading dialog opened by
				// getActivityWeb.
				dismissLoadingDialog();
				break;
			case SHAKE_WEB:
				String shakejson = (String) msg.obj;
				AppUtils.log("result----SHAKE_WEB:" + shakejson);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// Server OK means a prize. The timer is cancelled, so isGetData stays true
					// until the prize dialog's OK button clears it.
					flag = 1;
					getBeanWeb();
					timer.cancel();
					timer2.start();
				} else {
					// Status "2" shows the no-prize dialog and refreshes the bean count. Status
					// "-1" shows the no-shake dialog and "3" the no-goods dialog. Any other status
					// toasts, leaves flag at 0, so timer2 opens no dialog, and clears isGetData so
					// that the next shake sends a request again.
					if ("2".equals(Resolve.getStatusNum(shakejson))) {
						getBeanWeb();
						flag = 2;
					} else if("-1".equals(Resolve.getStatusNum(shakejson))){
						flag = 3;
					}else if("3".equals(Resolve.getStatusNum(shakejson))) {
						flag = 4;
					}
					else {
						isGetData = false;
						AppUtils.toast(context, "网络连接错误");
					}
					timer.cancel();
					timer2.start();
				}
				dismissLoadingDialog();
				break;
			case GETBEAN_WEB:
				String beanjson = (String) msg.obj;
				AppUtils.log("result----GETBEAN_WEB:" + beanjson);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// The bean count is saved and then read back, so beansNum always equals the
					// cached value that shakeWeb compares.
					String beans = Resolve.getStringResult(beanjson, "beans");
					SharePreUtils.getIntsance(context, "elrafen.cache").saveParam(
							"beans", beans);
					beansNum = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
							"beans");
					if (!TextUtils.isEmpty(beansNum)) {
						beanNumTx.setText(beansNum);
					} else {
						beanNumTx.setText("0");
					}
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Delays the result sound and dialog by 1500 ms after a shake reply. Only onFinish acts.
	 */
	private MyCountDownTimer timer2 = new MyCountDownTimer(1500, 1000) {

		@Override
		public void onTick(long millisUntilFinished, int percent) {
		}

		@Override
		public void onPauseTick(int percent) {
		}

		@Override
		public void onFinish() {
			// the screen has been left: no sound and no dialog
			if (isFinishing()) {
				return;
			}
			mediaPlayer = MediaPlayer.create(CityBuyDetailActivity.this,
					R.raw.shake2);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(releaseOnCompletion);
			mediaPlayer.start();
			if (flag == 1) {
				showCityShakePrizeDialog();
			} else if (flag == 2) {
				showCityShakeNoPrizeDialog();
			} else if (flag == 3) {
				showNoShakeDialog();
			} else if (flag == 4) {
				showNogoodsDialog();
			}
			// Reset so that a later finish with no new outcome opens no dialog.
			flag = 0;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuydetail);
		// activityId is needed by both requests; smallimage and activityName are shown only in the
		// prize dialog.
		activityId = getIntent().getStringExtra("activityId");
		smallimage = getIntent().getStringExtra("smallimage");
		activityName = getIntent().getStringExtra("activityName");
		// May be empty if nothing is cached; shakeWeb then sends nothing until a GETBEAN_WEB reply
		// fills it.
		beansNum = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("beans");
		userId = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("userId");
		initWidget();
		// Shaking does nothing useful until this reply sets detailData.
		getActivityWeb();
	}

	private void initWidget() {
		// Pixel size of the default display, later used to size the dialogs.
		Display display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();// 获取屏幕的高度
		width = display.getWidth();// 获取屏幕的宽度
		shareBt = (Button) findViewById(R.id.citybuydeatil_share_bt);
		shareBt.setOnClickListener(this);
		goodImage = (ImageView) findViewById(R.id.citybuydeatil_goods_imageview);
		goodInfoTx = (TextView) findViewById(R.id.citybuydetail_goodinfo_text);
		buyBeanTx = (TextView) findViewById(R.id.citybuydetail_buybean_text);
		panicTx = (TextView) findViewById(R.id.citybuydetail_panic_text);
		priceTx = (TextView) findViewById(R.id.citybuydetail_price_text);
		priceTx2 = (TextView) findViewById(R.id.citybuydetail_price2_text);
		beanNumTx = (TextView) findViewById(R.id.citybuydetail_beanNum_text);
		contentTx = (TextView) findViewById(R.id.citybuydetail_content_text);
		lineImage = (ImageView) findViewById(R.id.citybuydetail_line_iamgeview);
	}

	@Override
	public void onClick(View v) {
		// shareBt is the only view given this listener, so any click opens the share board. The
		// post listener is registered again on each click.
		UmShareUtils.getInt(context).openShareBoard("河北电视台分享", R.drawable.ic_launcher);
		mController.registerListener(listener);
		
	}
	//实现回调函数  
    private CallbackConfig.ICallbackListener listener = new SocializeListeners.SnsPostListener() { 
        @Override  
        public void onStart() {  
        }  
        @Override  
        public void onComplete(SHARE_MEDIA platform, int eCode,  
                SocializeEntity entity) {  
            // Only code 200 shows the success toast; every code is logged.
            if (eCode == 200) {  
                Toast.makeText(CityBuyDetailActivity.this,  
                        "分享成功.", Toast.LENGTH_SHORT).show();  
            } 
            Log.e("onComplete", eCode+"");
        }  
    }; 
	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is made on each resume and stopped in onPause, so shakes are only heard
		// while the screen is in front.
		shakelistener = new ShakeListener(context);
		shakelistener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				if (!isGetData) {
					isGetData = true;
					timer.start();
					shakeWeb();
					AppUtils.log("RRRRRRRRRR--请求数据");
					// shake1 plays when the request is sent; shake2 plays later in timer2 with the
					// result.
					mediaPlayer = MediaPlayer.create(CityBuyDetailActivity.this.context, R.raw.shake1);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setLooping(false);
					mediaPlayer.setOnCompletionListener(releaseOnCompletion);
					mediaPlayer.start();
					
				}
			}
		});
		String bean = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("beans");
		
		// The literal string "null" and an empty value from the cache are both shown as "0".
		if ("null".equals(bean) || TextUtils.isEmpty(bean)) {
			bean = "0";
		}
		beanNumTx.setText(bean);
	}

	// 请求活动详情
	private void getActivityWeb() {
		// Without a network only a toast is shown, with no loading dialog and no request.
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(activityId)) {
		} else {
			// Sent as a form parameter string, for example "activityId=12".
			String param = "activityId=" + activityId;
			RequestApi api = new RequestApi(handler, GETACTIVITY_WEB, 0,
					"ImplActivityget.do", param);
			HttpTask.getInstance().execServerApi(context, api);
			showLoadingDialog();
		}
	}

	// 摇一摇接口
	private void shakeWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// beansNum comes from onCreate or from a GETBEAN_WEB reply. If it is empty, or the detail
		// has not been loaded, no request is sent. beansNum and detailData.minus must be integer
		// strings, or this throws.
		if (TextUtils.isEmpty(beansNum) || detailData == null) {
		} else {
			// Example: beansNum "30" and minus "50" give 30 < 50, so the no-bean dialog opens and
			// nothing is sent. The timer still runs, so shaking reopens after 5 s even without the
			// OK button.
			if (Integer.valueOf(beansNum) < Integer
					.valueOf(detailData.minus)) {
				showNoBeanDialog();
			} else {
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(activityId)) {
				} else {
					// For example "activityId=12&userId=7". showLoadingDialog is called only when
					// a request actually goes out.
					String param = "activityId=" + activityId + "&"
							+ "userId=" + userId;
					RequestApi api = new RequestApi(handler, SHAKE_WEB, 0,
							"ImplActivitygetAward.do", param);
					HttpTask.getInstance().execServerApi(context, api);
					showLoadingDialog();
				}
			}
		}
	}

	// 获取金豆接口
	private void getBeanWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reads userId fresh from the cache instead of the field; when it is empty no request is
		// sent and the bean text stays unchanged.
		String userId = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("userId");
		if (TextUtils.isEmpty(userId)) {
		} else {
			String param = "userId=" + userId;
			RequestApi api = new RequestApi(handler, GETBEAN_WEB, 0,
					"ImplUserInfogetBean.do", param);
			HttpTask.getInstance().execServerApi(context, api);
		}
	}

	private void setData() {
		// The server sends a relative path, which is joined to Constant.HOST under "/ElraFen/";
		// the default drawable covers loading and failure.
		ImageLoader.getInst().displayImage(goodImage, "http://" + Constant.HOST + "/ElraFen/" + detailData.image,
				R.drawable.citydetail_default);
		goodInfoTx.setText(detailData.activityName);
		buyBeanTx.setText(detailData.minus);
		// price and costPrice must parse as floats, or parseFloat throws inside the handler.
		float price = Float.parseFloat(detailData.price);
		panicTx.setText(AppUtils.floatPoint2(price));
		float costPrice = Float.parseFloat(detailData.costPrice);
		priceTx.setText(AppUtils.floatPoint2(costPrice));
		// A 2-pixel line spanning both price views and centred vertically, sized from their widths
		// when the reply arrives; a view not yet laid out reports width 0.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(priceTx
				.getWidth() + priceTx2.getWidth(), 2);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lineImage.setLayoutParams(lp);

	}

	@Override
	protected void onStop() {
		super.onStop();
		shakelistener.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause always runs before onStop, so the listener is already stopped here; the call in
		// onStop repeats it.
		shakelistener.stop();
	}

	// 城市抢购摇一摇没有中奖提示框
	private void showCityShakeNoPrizeDialog() {
		// Every result dialog blocks back and outside touches, so only its button closes it.
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.cityshakenoprize_alertdialog);
		// Narrow screens get a dialog width of width / 1.1, truncated: 320 px gives 290.
		if (width <= 320) {
			WindowManager.LayoutParams layoutParams = diaLog.getWindow()
					.getAttributes();
			layoutParams.width = (int) (width / 1.1);
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
		TextView bean = (TextView) window
				.findViewById(R.id.cityshakenoprize_bean_alert);
		if (detailData!=null) {
			// Shows the cost as a loss, for example minus "50" becomes "-50"; without detail data
			// the layout's own text stays.
			bean.setText("-" + detailData.minus);
		}
		Button bt = (Button) window.findViewById(R.id.cityshakenoprize_ok_alert);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the gate here is what lets the next shake send a request after a
				// no-prize result.
				isGetData = false;
				diaLog.cancel();
			}
		});
	}

	// 城市抢购摇一摇中奖提示框
	private void showCityShakePrizeDialog() {
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.cityshakeprize_alertdialog);
		if (width <= 320) {
			WindowManager.LayoutParams layoutParams = diaLog.getWindow()
					.getAttributes();
			layoutParams.width = (int) (width / 1.1);
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
		TextView textview = (TextView) window
				.findViewById(R.id.cityshakeprize_goodinfo_alert);
		// Filled from the intent extras rather than from detailData, so it works even before the
		// detail reply has arrived.
		textview.setText(activityName);
		ImageView imageview = (ImageView) window
				.findViewById(R.id.cityshakeprize_image_alert);
		ImageLoader.getInst().displayImage(imageview, 
				"http://" + Constant.HOST + "/ElraFen/" + smallimage, R.drawable.citylist_default);
		Button bt = (Button) window.findViewById(R.id.cityshakeprize_ok_alert);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGetData = false;
				diaLog.cancel();
			}
		});
	}

	// 没有摇一摇动作提示框
	private void showNoShakeDialog() {
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.noshake_alertdialog);
		if (width <= 320) {
			WindowManager.LayoutParams layoutParams = diaLog.getWindow()
					.getAttributes();
			layoutParams.width = (int) (width / 1.1);
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
		Button okBt = (Button) window.findViewById(R.id.noshake_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGetData = false;
				diaLog.cancel();
			}
		});
	}
	// 没有商品提示框
	private void showNogoodsDialog() {
			final AlertDialog diaLog = new AlertDialog.Builder(context).create();
			diaLog.setCanceledOnTouchOutside(false);
			diaLog.setCancelable(false);
			diaLog.show();
			Window window = diaLog.getWindow();
			window.setContentView(R.layout.nogoods_alertdialog);
			if (width <= 320) {
				WindowManager.LayoutParams layoutParams = diaLog.getWindow()
						.getAttributes();
				layoutParams.width = (int) (width / 1.1);
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(layoutParams);
			}
			Button okBt = (Button) window.findViewById(R.id.nogoods_ok_alert);
			okBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only closes the dialog; isGetData is left as it is.
					diaLog.cancel();
				}
			});
	}
	// 没有金豆数量提示框
	private void showNoBeanDialog() {
		// Opened by shakeWeb before any request, when the cached beans are fewer than the
		// activity's cost.
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false);
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.nobean_alertdialog);
		if (width <= 320) {
			WindowManager.LayoutParams layoutParams = diaLog.getWindow()
					.getAttributes();
			layoutParams.width = (int) (width / 1.1);
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
		Button okBt = (Button) window.findViewById(R.id.nobean_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isGetData = false;
				diaLog.cancel();
			}
		});
	}
}
