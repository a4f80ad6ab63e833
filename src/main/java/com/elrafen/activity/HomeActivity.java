/*
 * Builds the app's home screen, a list whose header holds a top ad pager, a paged strip of ads
 * shown two per page, three city-buy tiles, the user's bean count and a rotating winners notice,
 * with the rest of the ads as list rows. onCreate starts the push service, builds the views, then
 * sends four server requests. Every reply comes back to one Handler, keyed by message code, which
 * parses the JSON and fills the header views built earlier. Most header actions require a login. A
 * version check can offer to download a new build in an AsyncTask with a progress dialog.
 */
package com.elrafen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.adapter.HomeAdAdapter;
import com.elrafen.common.customview.CustomListView;
import com.elrafen.common.customview.ScrollViewPager;
import com.elrafen.common.customview.TwoViewViewPager;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.DownLoad;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.PackageUtils;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.AdsData;
import com.elrafen.entity.AppCheckData;
import com.elrafen.entity.HomeAdData;
import com.elrafen.entity.PrizesActivityData;
import com.elrafen.entity.PrizesData;
import com.elrafen.entity.ScrapeCardData;
import com.elrafen.pushutils.PushMethodImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for clicks on the header's buttons and tiles, and for taps on list rows.
 */
public class HomeActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private CustomListView listView;
	private HomeAdAdapter adAdapter;
	private View headView = null;
	private ScrollViewPager viewPager;
	private TwoViewViewPager leftviewPager;
	/**
	 * Page views handed to the top pager and to the two-per-page pager. Each list is rebuilt on
	 * every ad reply.
	 */
	private ArrayList<View> imageData, leftData;
	/**
	 * Ads for the list rows, taken from the "up" part of the ad reply. onItemClick indexes into
	 * this list.
	 */
	private List<AdsData> upAd;

	private Button shakeBt, scrapeBt, prizesBt, settingBt;

	/**
	 * Display size in pixels, read in initHeadView. height is given to the paired-ad pager, and
	 * width decides whether dialogs are narrowed.
	 */
	private int height, width;

	/**
	 * Message codes passed to RequestApi, so that handler can tell the four server replies apart
	 * by msg.what.
	 */
	private final int GETAD_WEB = 0;
	private final int GETBEAN_WEB = 1;
	private final int GETPRIZES_WEB = 2;
	private final int UPDATE_APK = 3;

	private HomeAdData homead;

	private TextView beanNumText, prizesAnnoText, buynowText, buyfutureText,
			buybeforeText;
	private ImageView buynowImage, buyfutureImage, buybeforeImage;

	/**
	 * list holds the winner records parsed from the prizes reply, and objs holds the parsed detail
	 * for each of them at the same index, so showHandler can read both with one index.
	 */
	private List<PrizesData> list;
	private List<Object> objs;
	/**
	 * index is the next winner notice to show and is advanced by the announcement thread.
	 * topposition is written only while building the top pager.
	 */
	private int index, topposition;
	private LinearLayout beanLayout, buynowLayout, buyfutureLayout,
			buybeforeLayout;

	/**
	 * Set inside the pairing loop only for the last ad of an odd-sized list, and cleared once that
	 * ad has been placed on a page of its own.
	 */
	private boolean oddFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: the header views must exist before any request runs, because
		// getBeanWeb can write to beanNumText at once and the handler fills the other header views
		// when replies arrive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		connectService();
		initWidget();
		getAdWeb();
		getBeanWeb();
		getPrizesWeb();
		updateApk();
	}

	private void initHeadView() {
		// getHeight/getWidth on Display give the full screen size in pixels. They are cached in
		// fields for later layout and dialog sizing.
		Display display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		// Inflating only while headView is null keeps a second call from creating a second header
		// and rebinding every field.
		if (headView == null) {
			headView = getLayoutInflater().inflate(
					R.layout.home_listview_headview, null);
			viewPager = (ScrollViewPager) headView
					.findViewById(R.id.home_top_viewpage);
			leftviewPager = (TwoViewViewPager) headView
					.findViewById(R.id.home_leftright_viewpage);
			leftviewPager.setHeight(height);
			viewPager.setOnClickListener(this);
			shakeBt = (Button) headView.findViewById(R.id.home_shake_bt);
			scrapeBt = (Button) headView.findViewById(R.id.home_scrapcard_bt);
			prizesBt = (Button) headView.findViewById(R.id.home_prizes_bt);
			settingBt = (Button) headView.findViewById(R.id.home_setting_bt);
			shakeBt.setOnClickListener(this);
			scrapeBt.setOnClickListener(this);
			prizesBt.setOnClickListener(this);
			settingBt.setOnClickListener(this);
			beanLayout = (LinearLayout) headView.findViewById(R.id.bean_layout);
			beanLayout.setOnClickListener(this);
			buynowLayout = (LinearLayout) headView
					.findViewById(R.id.home_citybuynow_layout);
			buyfutureLayout = (LinearLayout) headView
					.findViewById(R.id.home_citybuyfuture_layout);
			buybeforeLayout = (LinearLayout) headView
					.findViewById(R.id.home_citybuybefore_layout);
			buynowLayout.setOnClickListener(this);
			buyfutureLayout.setOnClickListener(this);
			buybeforeLayout.setOnClickListener(this);
			beanNumText = (TextView) headView
					.findViewById(R.id.home_beanNum_text);
			prizesAnnoText = (TextView) headView
					.findViewById(R.id.home_prizesanno_text);
			buynowText = (TextView) headView
					.findViewById(R.id.home_citybuynow_text);
			buyfutureText = (TextView) headView
					.findViewById(R.id.home_citybuyfuture_text);
			buybeforeText = (TextView) headView
					.findViewById(R.id.home_citybuybefore_text);
			buynowImage = (ImageView) headView
					.findViewById(R.id.home_citybuynow_imageview);
			buyfutureImage = (ImageView) headView
					.findViewById(R.id.home_citybuyfuture_imageview);
			buybeforeImage = (ImageView) headView
					.findViewById(R.id.home_citybuybefore_imageview);
		}

	}

	private void initWidget() {
		initHeadView();
		// The adapter is created before any ad has arrived, and upAd has not been set yet at this
		// point. refreshData in the GETAD_WEB case supplies the rows later.
		adAdapter = new HomeAdAdapter(context, upAd);
		listView = (CustomListView) findViewById(R.id.home_listview);
		// The header is added before setAdapter. Older ListView versions reject addHeaderView once
		// an adapter is set.
		if (headView != null) {
			listView.addHeaderView(headView);
		}
		listView.setAdapter(adAdapter);
		listView.setOnItemClickListener(this);
		listView.setFocusableInTouchMode(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p maps to upAd index p - 2, so positions 0 and 1 are never treated as ads. For
		// example, position 2 opens upAd[0] and position 5 opens upAd[3].
		if (position > 1) {
			Intent intent = new Intent(context, AdDetailActivity.class);
			intent.putExtra("adData", upAd.get(position - 2));
			startActivity(intent);
		}

	}

	private void addViewpager(final List<AdsData> adList) {
		imageData = new ArrayList<View>();
		for (int i = 0; i < adList.size(); i++) {
			// topposition always equals i here, so the image URL and the click target come from
			// the same ad.
			topposition = i;
			// Kept in a final local so each click listener opens its own ad and not whatever index
			// the loop reached last.
			final AdsData adData = adList.get(i);
			ImageView image = new ImageView(context);
			image.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInst().displayImage(
					image,
					"http://" + Constant.HOST + "/ElraFen/"
							+ adList.get(topposition).smallImage,
					R.drawable.topad_default);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AdDetailActivity.class);
					intent.putExtra("adData", adData);
					startActivity(intent);

				}
			});
			imageData.add(image);
		}

		viewPager.addViewToShow(imageData);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the cached "beans" value on returning to this screen, so the header shows
		// whatever value was last saved, for example by the GETBEAN_WEB reply. An empty value is
		// shown as the not-logged-in text.
		String bean = SharePreUtils.getIntsance(context, "elrafen.cache")
				.getParam("beans");
		if (!TextUtils.isEmpty(bean)) {
			beanNumText.setText(bean);
		} else {
			beanNumText.setText("未登录");
		}

	}

	@Override
	protected void onDestroy() {
		// Interrupting the thread makes its Thread.sleep throw InterruptedException, and run()
		// then returns. Without this, the loop would keep posting notices after the screen is
		// gone.
		if (annoThread != null) {
			annoThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every target except settings first checks the login state in the "elrafen.cache" store
		// and shows the login prompt when it is not set. The three city-buy tiles open the same
		// screen and differ only in the "intentflag" extra, which is "now", "future" or "before".
		switch (v.getId()) {
		case R.id.home_shake_bt:
			String userId=SharePreUtils.getIntsance(context, "elrafen.cache").getParam("userId");
			AppUtils.log("HHHHHHHHH"+userId);
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				startActivity(new Intent(context, ShakeActivity.class));
			} else {
				showLoginAlertDialog();
			}
			break;
		case R.id.home_scrapcard_bt:
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				startActivity(new Intent(context, ScrapeCardActivity.class));
			} else {
				showLoginAlertDialog();
			}
			break;
		case R.id.home_prizes_bt:
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				startActivity(new Intent(context, PrizesActivity.class));
			} else {
				showLoginAlertDialog();
			}
			break;
		case R.id.home_setting_bt:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.bean_layout:
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				showBeanDialog();
			} else {
				showLoginAlertDialog();
			}
			break;
		case R.id.home_citybuynow_layout:
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				Intent intent = new Intent(context, CityBuyActivity.class);
				intent.putExtra("intentflag", "now");
				startActivity(intent);
			} else {
				showLoginAlertDialog();
			}

			break;
		case R.id.home_citybuyfuture_layout:
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				Intent intent = new Intent(context, CityBuyActivity.class);
				intent.putExtra("intentflag", "future");
				startActivity(intent);
			} else {
				showLoginAlertDialog();
			}
			break;
		case R.id.home_citybuybefore_layout:
			if (SharePreUtils.getIntsance(context, "elrafen.cache")
					.isLogin()) {
				Intent intent = new Intent(context, CityBuyActivity.class);
				intent.putExtra("intentflag", "before");
				startActivity(intent);
			} else {
				showLoginAlertDialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the dialog from a custom layout. Its buttons are looked up through the window, after
	 * show(), because the content view is set on the window.
	 */
	private void showLoginAlertDialog() {
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.login_alertdialog);
		// On screens 320 px wide or narrower, the dialog is set to width / 1.1. For example, 320 /
		// 1.1 = 290.9 is cut to 290 px, with a wrapped height.
		if (width <= 320) {
			WindowManager.LayoutParams layoutParams = diaLog.getWindow()
					.getAttributes();
			layoutParams.width = (int) (width / 1.1);
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
		Button cancelBt = (Button) window.findViewById(R.id.login_cancel_alert);
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diaLog.cancel();

			}
		});
		Button okBt = (Button) window.findViewById(R.id.login_ok_alert);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the login screen and closes the prompt. Cancel only closes the prompt.
				startActivity(new Intent(context, LoginActivity.class));
				diaLog.cancel();

			}
		});

	}

	/**
	 * Gets every server reply on the UI thread. msg.obj is the response body as a String, and
	 * msg.arg2 is compared with RequestApi.RESULT_SERVER_OK to tell success from failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			List<AdsData> leftAd, cityAd, topAd;
			List<List<AdsData>> leftallAd;

			List<AppCheckData> data = null;
			String adJson;
			String beans;
			switch (msg.what) {
			case GETAD_WEB:
				adJson = (String) msg.obj;
				AppUtils.log("result----GETAD_WEB:" + adJson);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// The ad reply has four sections, top, up, left and city. Each one is parsed
					// into AdsData, and a section is applied only when it has at least one entry.
					homead = Resolve.toObject2(adJson, HomeAdData.class);
					if (homead != null) {
						topAd = Resolve.toObjectList2(homead.top,
								AdsData.class);
						if (topAd.size() > 0) {
							addViewpager(topAd);
						}
						upAd = Resolve.toObjectList2(homead.up,
								AdsData.class);
						if (upAd.size() > 0) {
							adAdapter.refreshData(upAd);
						}

						leftAd = Resolve.toObjectList2(homead.left,
								AdsData.class);

						// The pairing loop places ads two to a page. j marks the second ad of the
						// last pair so that index is skipped. With 3 ads: i=0 makes page [a0,a1]
						// and sets j=1; i=1 equals j and is skipped; i=2 is the odd last one, so
						// oddFlag makes page [a2]. With 4 ads, the pages are [a0,a1] and [a2,a3].
						if (leftAd.size() > 0) {
							leftallAd = new ArrayList<List<AdsData>>();
							// Group left ads in pairs; an odd last one gets a page of its own
							for (int i = 0, j = -1; i < leftAd.size(); i++) {
								if (AppUtils.isOdd(leftAd.size())
										&& i == leftAd.size() - 1) {
									oddFlag = true;
								}
								if (i != j || oddFlag) {
									List<AdsData> childAd = new ArrayList<AdsData>();
									j = i + 1;
									childAd.add(leftAd.get(i));
									AppUtils.log(oddFlag + "GGGGGGGGGG");
									if (!oddFlag) {
										childAd.add(leftAd.get(j));
									}
									leftallAd.add(childAd);
									oddFlag = false;
								}
							}
							addLeftViewpager(leftallAd);
						}

						cityAd = Resolve.toObjectList2(homead.city,
								AdsData.class);
						// City ads go to three fixed tiles by type: "4" to the now tile, "5" to
						// the future tile and "6" to the before tile. Other types are ignored, and
						// a later ad of the same type overwrites an earlier one.
						if (cityAd.size() > 0) {
							for (AdsData adsData : cityAd) {
								if ("4".equals(adsData.type)) {
									buynowText.setText(adsData.adSlogan);
									ImageLoader
											.getInst()
											.displayImage(
													buynowImage,
													"http://" + Constant.HOST + "/ElraFen/"
															+ adsData.smallImage,
													R.drawable.bigcity_default);
								}

								if ("5".equals(adsData.type)) {
									buyfutureText.setText(adsData.adSlogan);
									ImageLoader
											.getInst()
											.displayImage(
													buyfutureImage,
													"http://" + Constant.HOST + "/ElraFen/"
															+ adsData.smallImage,
													R.drawable.smallcity_default);
								}
								if ("6".equals(adsData.type)) {
									buybeforeText.setText(adsData.adSlogan);
									ImageLoader
											.getInst()
											.displayImage(
													buybeforeImage,
													"http://" + Constant.HOST + "/ElraFen/"
															+ adsData.smallImage,
													R.drawable.smallcity_default);
								}

							}
						}
					}

				} else {
					AppUtils.toast(context, "网络连接错误");
				}

				// Each reply that started with showLoadingDialog also dismisses it. The version
				// check shows no loading dialog, so it dismisses nothing.
				dismissLoadingDialog();
				break;
			case GETBEAN_WEB:
				beans = (String) msg.obj;
				AppUtils.log("result----GETBEAN_WEB:" + beans);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// On success, the "beans" field is cached and shown. On failure, both the
					// cache and the header are set to "0". onRestart and showBeanDialog read the
					// same cache.
					String beansNum = Resolve.getStringResult(beans, "beans");
					SharePreUtils
							.getIntsance(context, "elrafen.cache")
							.saveParam("beans", beansNum);
					beanNumText.setText(beansNum);
				} else {
					beanNumText.setText("0");
					SharePreUtils
							.getIntsance(context, "elrafen.cache")
							.saveParam("beans", "0");
				}
				dismissLoadingDialog();
				break;
			case GETPRIZES_WEB:
				String prizejson = (String) msg.obj;
				AppUtils.log("result----GETPRIZES_WEB:" + prizejson);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// Each winner record is expected to hold either a scratch-card part or an
					// activity part, with the other set to the string "null". That decides which
					// type its objs entry is parsed into. If neither part is "null", the entry
					// stays null, and showHandler shows nothing for that index.
					list = Resolve.toObjectList(prizejson, PrizesData.class);
					if (list.size() > 0) {
						objs = new ArrayList<Object>();
						for (int i = 0; i < list.size(); i++) {
							Object object = null;
							if ("null".equals(list.get(i).scrath)) {
								PrizesActivityData activitydata = Resolve
										.toObject(list.get(i).activity,
												PrizesActivityData.class);
								object = activitydata;
							} else if ("null".equals(list.get(i).activity)) {
								ScrapeCardData cardData = Resolve.toObject(
										list.get(i).scrath,
										ScrapeCardData.class);
								object = cardData;
							}
							objs.add(object);

						}
						// The rotating notice starts only when at least one winner was parsed. An
						// empty list leaves the text as it was.
						showAnno();
					}
				} else {
					prizesAnnoText.setText("暂无公告");
				}
				dismissLoadingDialog();
				break;
			case UPDATE_APK:
				String json = (String) msg.obj;
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// Only the first record is used. Its appVersion and appUrl are passed to
					// showNewVersion in that order.
					data = Resolve.toObjectList(json, AppCheckData.class);
					if (data.size() > 0) {
						String appVersion = data.get(0).appVersion;
						AppUtils.log(appVersion+"vvvvvvvv");
						String appUrl = data.get(0).appUrl;
						AppUtils.log(appUrl+"wwwwwwww");
						showNewVersion(appVersion, appUrl);
					}
				}
			}
		}

	};
	/**
	 * msg.what carries an index into both objs and list. The notice text is built from the
	 * winner's remark2 and from either the activity name or the scratch-card name, depending on
	 * the parsed type.
	 */
	private Handler showHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (objs.size() > 0) {
				if (objs.get(msg.what) instanceof PrizesActivityData) {
					PrizesActivityData activityData = (PrizesActivityData) objs
							.get(msg.what);
					String text = "恭喜用户【" + list.get(msg.what).remark2
							+ "】,在同城抢购活动中获得了【" + activityData.activityName
							+ "】抢购机会";
					prizesAnnoText.setText(text);
				} else if (objs.get(msg.what) instanceof ScrapeCardData) {
					ScrapeCardData cardDara = (ScrapeCardData) objs
							.get(msg.what);
					String text = "恭喜用户【" + list.get(msg.what).remark2
							+ "】,在刮刮卡活动中赢取了【" + cardDara.scratchName + "】一份";
					prizesAnnoText.setText(text);
				}

			}

		}

	};
	/**
	 * Written only while building the paired-ad pages, and always equal to the current page index.
	 */
	private int position;
	private Thread annoThread;

	/**
	 * Each request checks connectivity first and shows a toast when there is none. Otherwise it
	 * sends the request with its message code, so the reply reaches handler.
	 */
	private void getAdWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String param = "";
			RequestApi api = new RequestApi(handler, GETAD_WEB, 0,
					"ImplAdsgetAdsInfo.do", param);
			HttpTask.getInstance().execServerApi(context, api);
			showLoadingDialog();
		}

	}

	private void getBeanWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String userId = SharePreUtils.getIntsance(context,
					"elrafen.cache").getParam("userId");
			// With no cached userId, no request is sent and the header shows the not-logged-in
			// text, so no loading dialog is left open.
			if (!TextUtils.isEmpty(userId)) {
				String param = "userId=" + userId;
				RequestApi api = new RequestApi(handler, GETBEAN_WEB, 0,
						"ImplUserInfogetBean.do", param);
				HttpTask.getInstance().execServerApi(context, api);
				showLoadingDialog();
			}else {
				beanNumText.setText("未登录");
			}

		}

	}

	private void getPrizesWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Asks for the first page of winners, starting at 0 with up to 10 records.
			RequestApi api = new RequestApi(handler, GETPRIZES_WEB, 0,
					"ImplWinlist.do");
			api.addParam("pageStart", "0");
			api.addParam("pageSize", "10");
			HttpTask.getInstance().execServerApi(context, api);
			showLoadingDialog();
		}

	}

	private void updateApk() {
		// The "appDesc=android" parameter is sent with the version check. When there is no
		// network, a toast is shown only while the activity is active.
		if (NetChecker.isNetworkAvaliable(HomeActivity.this)) {
			RequestApi sysApi = new RequestApi(handler, UPDATE_APK, 0,
					"ImplAppManagerupdateApk.do", "appDesc=android");
			HttpTask.getInstance().execServerApi(HomeActivity.this, sysApi);
		} else {
			toastIfActive(R.string.error_network_available);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is consumed and turned into the exit prompt. The up event
		// and all other keys go to the normal dispatch.
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			doBack();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}

	private void doBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive button calls AppUtils.destoryApp, and the negative button only closes the
		// dialog.
		builder.setTitle("提示").setMessage("确定退出河北电视台?");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.destoryApp(context);
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void connectService() {
		AppUtils.log("进入连接");
		// result_message stays false if any push call throws, because the exception is caught here
		// and not passed on. The outcome is only logged.
		boolean result_message = false;
		try {
			// Options are set on the push client before connect(), so they are in place when the
			// connection starts.
			PushMethodImpl.getInstance().isAllowUploadGpsMessage(
					getApplicationContext(), false, 3);
			PushMethodImpl.getInstance().isShowNotificationMessage(true);
			PushMethodImpl.getInstance().setNotificationIcon(this,
					R.drawable.ic_launcher);
			result_message = PushMethodImpl.getInstance().connect(
					getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!result_message) {
			AppUtils.log("@@@@@@@@@@@@@@");
		} else {
			AppUtils.log("!!!!!!!!!!!!!!!!!!");
		}
	}

	/**
	 * Each page is a LinearLayout holding one or two FrameLayouts. Each FrameLayout stacks the ad
	 * image under a caption strip aligned to the bottom.
	 */
	private void addLeftViewpager(final List<List<AdsData>> leftallAd) {
		leftData = new ArrayList<View>();

		for (int i = 0; i < leftallAd.size(); i++) {
			position = i;
			// Kept final so the click listeners built in this pass open this page's ads.
			final List<AdsData> pageAd = leftallAd.get(i);
			boolean flag=false;
			if(leftallAd.get(position).size()==2){
				flag=true;
			}
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(lp);
			FrameLayout leftlayout = new FrameLayout(context);
			// Each cell asks for half of the pager's current width. On a two-ad page, weight 1 on
			// both cells splits the rest evenly. A single ad keeps the half-width cell with no
			// weight.
			LinearLayout.LayoutParams imagelp1 = new LinearLayout.LayoutParams(
					leftviewPager.getWidth() / 2,
					LinearLayout.LayoutParams.FILL_PARENT);
			if(flag){
				imagelp1.weight = 1;
			}
			// Together with the right cell's leftMargin of 5, this leaves a 10 px gap between the
			// two ads on a page.
			imagelp1.rightMargin = 5;
			leftlayout.setLayoutParams(imagelp1);
			ImageView image = new ImageView(context);
			image.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInst().displayImage(
					image,
					"http://" + Constant.HOST + "/ElraFen/"
							+ leftallAd.get(position).get(0).smallImage,
					R.drawable.leftad_default);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AdDetailActivity.class);
					intent.putExtra("adData", pageAd.get(0));
					startActivity(intent);

				}
			});
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			image.setLayoutParams(lp1);

			LinearLayout blayout = new LinearLayout(context);

			blayout.setBackgroundResource(R.drawable.leftbg);
			LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			leftlp.gravity = Gravity.BOTTOM;
			blayout.setLayoutParams(leftlp);
			blayout.setGravity(Gravity.CENTER_VERTICAL);
			TextView textview1 = new TextView(context);
			textview1.setText(leftallAd.get(position).get(0).adSlogan);
			textview1.setSingleLine(true);
			textview1.setTextColor(getResources().getColor(R.color.white));
			LinearLayout.LayoutParams leftTXlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textview1.setLayoutParams(leftTXlp);
			blayout.addView(textview1);
			leftlayout.addView(image);
			leftlayout.addView(blayout);
			layout.addView(leftlayout);
			if(flag){
				FrameLayout rightlayout = new FrameLayout(context);
				LinearLayout.LayoutParams imagelp2 = new LinearLayout.LayoutParams(
						leftviewPager.getWidth() / 2,
						LinearLayout.LayoutParams.FILL_PARENT);
				imagelp2.weight = 1;
				imagelp2.leftMargin = 5;
				rightlayout.setLayoutParams(imagelp2);
				ImageView image2 = new ImageView(context);
				image2.setScaleType(ScaleType.FIT_XY);
				ImageLoader.getInst().displayImage(
						image2,
						"http://" + Constant.HOST + "/ElraFen/"
								+ leftallAd.get(position).get(1).smallImage,
						R.drawable.leftad_default);
				image2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								AdDetailActivity.class);
						intent.putExtra("adData", pageAd.get(1));
						startActivity(intent);

					}
				});
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				image2.setLayoutParams(lp2);
				LinearLayout blayout2 = new LinearLayout(context);
				blayout2.setBackgroundResource(R.drawable.leftbg);
				LinearLayout.LayoutParams leftlp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				leftlp2.gravity = Gravity.BOTTOM;
				blayout2.setLayoutParams(leftlp);
				blayout2.setGravity(Gravity.CENTER_VERTICAL);
				TextView textview2 = new TextView(context);
				textview2.setText(leftallAd.get(position).get(1).adSlogan);
				textview2.setTextColor(getResources().getColor(R.color.white));
				textview2.setSingleLine(true);
				LinearLayout.LayoutParams leftTXlp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textview2.setLayoutParams(leftTXlp2);
				blayout2.addView(textview2);
				rightlayout.addView(image2);
				rightlayout.addView(blayout2);
				layout.addView(rightlayout);
				
			}
			leftData.add(layout);
		}
		// Replaces the pager's content with one view per page, built in the same order as
		// leftallAd.
		leftviewPager.addViewToShow(leftData);
	}

	/**
	 * Shows the cached bean count in a dialog with the same narrowing rule as the login prompt. An
	 * empty cached value shows the not-logged-in text.
	 */
	private void showBeanDialog() {
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.bean_alertdialog);
		if (width <= 320) {
			WindowManager.LayoutParams layoutParams = diaLog.getWindow()
					.getAttributes();
			layoutParams.width = (int) (width / 1.1);
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
		TextView num = (TextView) window.findViewById(R.id.bean_beanNum_alert);
		String bean = SharePreUtils.getIntsance(context, "elrafen.cache")
				.getParam("beans");
		if (!TextUtils.isEmpty(bean)) {
			num.setText(bean);
		} else {
			num.setText("未登录");
		}
		Button okBt = (Button) window.findViewById(R.id.bean_ok_alert);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diaLog.cancel();

			}
		});
	}

	/**
	 * The announcement loop sends the current index, advances it, and wraps it to 0 on reaching
	 * list.size(), then sleeps 1.5 s. With 3 winners, it sends 0, 1, 2, 0, and so on. The message
	 * goes to showHandler, so text is only set on the UI thread.
	 */
	private void showAnno() {
		annoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						showHandler.sendEmptyMessage(index++);
						if (index == list.size()) {
							index = 0;
						}
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						// 界面已销毁
						return;
					}
				}

			}
		});
		annoThread.start();

	}

	/**
	 * Needs exactly two values, the server version code and the download URL, and shows an
	 * unknown-version toast otherwise. The code is compared as an int with the installed version
	 * code. For example, installed 5 and server "6" opens the update prompt, while server "5" does
	 * nothing. A non-numeric code makes parseInt throw.
	 */
	private void showNewVersion(final String... version) {
		if (version == null || version.length != 2) {
			toastIfActive(R.string.mine_unknow_version);
		} else {
			final String versionCode = version[0];
			final String urlStr = version[1];
			int currentVersionCode = PackageUtils.getVersionCode(context);
			if (currentVersionCode < Integer.parseInt(versionCode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.mine_check_update)
						.setMessage("发现最新版本,确定是否更新")
						.setPositiveButton(R.string.mine_update,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onUpdataApp(urlStr);
									}
								});
				// The not-now button closes the prompt and does nothing else. setCancelable(false)
				// means one of the two buttons must be pressed.
				builder.setNeutralButton(R.string.mine_unupdate,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(false);
				builder.create().show();
			}

		}

	}

	private void onUpdataApp(String url) {
		DownLoadAsyncTask downLoadAsyncTask = new DownLoadAsyncTask();
		downLoadAsyncTask.execute(url);
	}

	/**
	 * onPreExecute shows a horizontal progress dialog. doInBackground runs the download into the
	 * "Riding" path and reports "succeed" or "fail". onPostExecute shows a toast for the result
	 * and closes the dialog.
	 */
	public class DownLoadAsyncTask extends AsyncTask<String, Integer, String>
			implements DownLoad.IDownLoadProgress {
		private ProgressDialog pd;
		String szDescribe = "";
		String path = "Riding";

		@Override
		protected String doInBackground(String... pragams) {

			String url = pragams[0];

			DownLoad down = new DownLoad(HomeActivity.this, this);
			// StartDownLoad runs on the background thread. While it runs, DownLoad reports
			// progress through the onUpdate callback, because this task is passed in as the
			// listener.
			boolean bSucceed = down.StartDownLoad(url, path);

			return bSucceed ? "succeed" : "fail";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.equals("succeed")) {
				Toast.makeText(HomeActivity.this, "下载完成", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(HomeActivity.this, "下载失败", Toast.LENGTH_LONG)
						.show();
			}
			pd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(HomeActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
		}

		@Override
		public void onUpdate(int progress, String szDescribe) {
			this.szDescribe = szDescribe;

			pd.setProgress(progress);
		}
	}
}
