/*
 * Runs a settings screen with four buttons: user info, about, version check and a login/logout
 * toggle. The login button's label is set in onResume from the cached login flag, and onClick
 * reads that label back to choose between opening LoginActivity and asking to confirm logout. A
 * version check sends a request whose reply reaches the handler on the main thread. The handler
 * parses the first record's version and URL and passes them to showNewVersion. Accepting the
 * update starts DownLoadAsyncTask, which downloads off the UI thread behind a progress dialog.
 */
package com.elrafen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.DownLoad;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.PackageUtils;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.AppCheckData;
import com.elrafen.pushutils.PushMethodImpl;

import java.util.List;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The text of loginBt also serves as login state: onClick compares it against the same
	 * literals that onResume and the logout handler write.
	 */
	private Button userBt, aboutBt, appCheckBt, loginBt;
	/**
	 * Read once in initWidget; the dialogs use width to decide whether to narrow themselves.
	 */
	private int width,height;
	/**
	 * The what-code given to RequestApi, which the handler matches when the version reply arrives.
	 */
	private final int UPDATE_APK = 0;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_setting);
        initWidget();
    }  
  
    private void initWidget() {
    	Display mDisplay = getWindowManager().getDefaultDisplay();
    	height = mDisplay.getHeight();
    	width = mDisplay.getWidth();
    	
    	userBt = (Button)findViewById(R.id.setting_user_bt);
    	aboutBt = (Button)findViewById(R.id.setting_about_bt);
    	appCheckBt = (Button)findViewById(R.id.setting_appcheck_bt);
    	// The installed version is appended to the label, so the button shows it before any check
    	// runs.
    	appCheckBt.setText("版本检查" + "(" + PackageUtils.getVersion(context) + ")");
    	loginBt = (Button)findViewById(R.id.setting_login_bt);
    	
    	userBt.setOnClickListener(this);
    	aboutBt.setOnClickListener(this);
    	appCheckBt.setOnClickListener(this);
    	loginBt.setOnClickListener(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the flag here, not in onCreate, refreshes the label after returning from
		// LoginActivity or UserInfoActivity.
		boolean isLogin = SharePreUtils.getIntsance(context, "elrafen.cache").isLogin();
		if (isLogin) {
			loginBt.setText("注销");
		} else {
			loginBt.setText("登录");
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.setting_user_bt:
			if (SharePreUtils.getIntsance(context, "elrafen.cache").isLogin()) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				startActivity(intent);
			} else {
				showLoginAlertDialog();
			}
			break;
		case R.id.setting_about_bt:
			Intent intent = new Intent(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_appcheck_bt:
			updateApk();
			break;
		case R.id.setting_login_bt:{
			// These literals must match exactly what onResume and the logout OK handler set; any
			// other label makes the tap do nothing.
			if ("登录".equals(loginBt.getText())) {
				Intent intent_login = new Intent(context, LoginActivity.class);
				startActivity(intent_login);
			} else if ("注销".equals(loginBt.getText())) {
				showLogoutDialog();
			}
			break;
		}
		default:
			break;
		}
	}
	
    //注销
	private void showLogoutDialog(){
		// show() comes before setContentView so that the custom layout replaces the dialog's
		// content instead of being overwritten when the dialog first appears.
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.logout_alertdialog);
		
		// Only narrow screens get a fixed width, for example 320 / 1.1 = 290 px; wider screens
		// keep the default dialog width.
		if (width <= 320) {
			WindowManager.LayoutParams lParams = diaLog.getWindow().getAttributes();
			lParams.width =(int)(width / 1.1);
			lParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lParams);
		}
		
		Button cancelBt = (Button)window.findViewById(R.id.logout_cancel_alert);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				diaLog.cancel();
			}
		});
		
		Button okBt = (Button)window.findViewById(R.id.logout_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logout clears the cached user info and the push alias. It then resets the label
				// directly, so the next tap opens LoginActivity without waiting for onResume.
				SharePreUtils.getIntsance(context, "elrafen.cache").clearUserInfo();
				PushMethodImpl.getInstance().clearAlias(context);
				loginBt.setText("登录");
				diaLog.cancel();
			}
		});
	}
	
	//登录
	private void showLoginAlertDialog(){
		// Shown when the user-info button is tapped while logged out; the layout and sizing steps
		// follow showLogoutDialog.
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.login_alertdialog);
		
		if (width <= 320) {
			WindowManager.LayoutParams lParams = diaLog.getWindow().getAttributes();
			lParams.width =(int)(width / 1.1);
			lParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lParams);
		}
		
		Button cancelBt = (Button)window.findViewById(R.id.login_cancel_alert);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				diaLog.cancel();
			}
		});
		Button okBt = (Button)window.findViewById(R.id.login_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_login = new Intent(context, LoginActivity.class);
				startActivity(intent_login);
				diaLog.cancel();
			}
		});
	}
	
	/**
	 * Created during activity construction on the main thread, so replies posted to it can touch
	 * views. arg2 carries the server status and obj carries the response text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_APK:
				String response = (String) msg.obj;
				// On failure the response string itself is shown as the error toast.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					String[] version = new String[2];
					List<AppCheckData> appCheck = Resolve.toObjectList(response, AppCheckData.class);
					// Only the first parsed record is used; an empty list is reported as an
					// unknown version.
					if (appCheck.size() > 0) {
						version[0] = appCheck.get(0).appVersion;
						AppUtils.log(version[0]+"vvvvvvvv");
						version[1] = appCheck.get(0).appUrl;
						AppUtils.log(version[1]+"wwwwwwww");
						showNewVersion(version);
					} else {
						toastIfActive(R.string.mine_unknow_version);
					}
				} else {
					toastIfActive((String) msg.obj);
				}
				// Closes the loading dialog opened in updateApk, on both the success and failure
				// paths.
				dismissLoadingDialog();
				break;

			default:
				break;
			}
		
		};
	};
	
	/**
	 * 对比版本并提示更新提示 
	 * */
	private void showNewVersion(String[] version) {
		
		// Guards the fixed two-slot layout the handler builds: slot 0 holds the version and slot 1
		// holds the URL.
		if (version == null || version.length != 2) { 
			toastIfActive(R.string.mine_unknow_version);
		} else {
			final String versionCode = version[0];
			final String urlStr = version[1];
			
			int currentVersionCode = PackageUtils.getVersionCode(context);
			
			// The server version must be an integer string and is compared with the installed
			// version code. For example, installed 5 against "6" opens the dialog, while "5" or
			// "4" shows the newest-version toast.
			if (currentVersionCode >= Integer.parseInt(versionCode)) {
				toastIfActive(R.string.mine_newest_version);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
						R.string.mine_check_update).setMessage("发现最新版本,确定是否更新").setPositiveButton(
						R.string.mine_update, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onUpdataApp(urlStr);
							}
						});
				
				// The neutral button only closes the dialog. setCancelable(false) stops Back from
				// dismissing it, so the user must pick one of the two buttons.
				builder.setNeutralButton(R.string.mine_unupdate,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).setCancelable(false);
				
				builder.create().show();
			}
		}
	}

	/**
	 * Each call builds a new task, because an AsyncTask instance can only be executed once.
	 */
	private void onUpdataApp(String urlStr) {
		DownLoadAsyncTask updateAppTask = new DownLoadAsyncTask();
		updateAppTask.execute(urlStr);
	}
	
	// 检测版本更新
	private void updateApk() {
		// The loading dialog opens after the request is queued; the handler's UPDATE_APK branch
		// dismisses it.
		if (NetChecker.isNetworkAvaliable(this)) {
			
			RequestApi requestApi = new RequestApi(handler, UPDATE_APK, 0,
					"ImplAppManagerupdateApk.do", "appDesc=android");
			HttpTask.getInstance().execServerApi(this, requestApi);
			showLoadingDialog();
		} else {
			toastIfActive(R.string.error_network_available);
		}
	}
	
	/**
	 * Takes the download URL as input and returns "succeed" or "fail". Progress goes to pd through
	 * onUpdate, not through publishProgress.
	 */
	public class DownLoadAsyncTask extends AsyncTask<String,Integer,String> implements DownLoad.IDownLoadProgress
	{
		private ProgressDialog pd;
		 String szDescribe = "";
		 /**
		  * Passed as the second argument of DownLoad.StartDownLoad.
		  */
		 String path = "Riding";
		
		protected String doInBackground(String... pragams)
		{
			String url = pragams[0];
			// The task passes itself as the progress listener, which routes DownLoad's updates to
			// onUpdate.
			DownLoad down = new DownLoad(SettingActivity.this, this);
			boolean bSucceed = down.StartDownLoad(url,path);
			return bSucceed ? "succeed" : "fail";
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			
			// Any result other than "succeed", including null, is reported as a failed download.
			if(result != null && result.equals("succeed"))
			{
				Toast.makeText(SettingActivity.this, "下载完成", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(SettingActivity.this, "下载失败", Toast.LENGTH_LONG).show();
			}
			// pd is always set here because onPreExecute runs before doInBackground and
			// onPostExecute.
			pd.dismiss();
			
		}

		@Override
		protected void onPreExecute()
		{
			// A horizontal bar so that onUpdate's integer progress is visible. Touches outside the
			// dialog do not close it.
			pd = new ProgressDialog(SettingActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
		}

		
		@Override
		public void onUpdate(int progress, String szDescribe)
		{
			this.szDescribe = szDescribe;
			pd.setProgress(progress);
		}
		
	}
}
