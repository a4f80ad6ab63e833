/*
 * Shows the profile cached in "elrafen.cache" and sends edits to the server. onCreate reads the
 * cached fields, and initWidget fills the views and loads the head image. The user edits name and
 * age directly, picks sex from a small dialog, and picks a new head image from the camera or
 * gallery, held as Base64. The update button posts userId, image, name, age and sex. On a server
 * OK the handler parses the reply and overwrites every cached field through saveUserInfo, so the
 * next onCreate shows the server's values.
 */
package com.elrafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.FetchImageUtils;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.UserInfoData;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView userImageView;
	private Button updataBt;
	private String userId;
	private String userName;
	private String sex;
	private String age;
	private String phone;
	private String beanNum;
	private String userImage;
	private EditText userNameEd, ageEd;
	private TextView sexTx, phoneTx, beanNumTx;
	private LinearLayout layout;
	/**
	 * Screen size taken in initWidget; width decides whether the sex dialog is narrowed.
	 */
	private int height;
	private int width;
	private AlertDialog.Builder dialogBuilder;
	private FetchImageUtils fetchImageUtils;
	/**
	 * Base64 of the camera or gallery pick; each pick callback fills one and clears the other, so
	 * at most one is non-empty.
	 */
	private String takephotoimage;
	private String myphotoimage;

	private final int UPDATA_WEB = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Created before any pick; onActivityResult forwards results to it so its callbacks fire.
		fetchImageUtils=new FetchImageUtils(this);
		// Phone and bean count are read later, in initWidget, straight into their views.
		userId = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
				"userId");
		userName = SharePreUtils.getIntsance(context, "elrafen.cache")
				.getParam("username");
		sex = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
				"sex");
		age = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
				"age");
		userImage = SharePreUtils.getIntsance(context, "elrafen.cache")
				.getParam("userimages");
		initWidget();
		initDialog();
	}

	private void initWidget() {
		Display display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		userImageView = (ImageView) findViewById(R.id.userinfo_headimage_imageview);
		userImageView.setOnClickListener(this);
		updataBt = (Button) findViewById(R.id.userinfo_updata_bt);
		updataBt.setOnClickListener(this);

		phoneTx = (TextView) findViewById(R.id.userinfo_phone_textview);
		beanNumTx = (TextView) findViewById(R.id.userinfo_beanNum_textview);
		layout = (LinearLayout) findViewById(R.id.userinfo_password_layout);
		layout.setOnClickListener(this);

		phone = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
				"phone");
		// Empty cached values leave each view with its layout text.
		if (!TextUtils.isEmpty(phone)) {// 账号
			phoneTx.setText(phone);
		}

		beanNum = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
				"beans");
		if (!TextUtils.isEmpty(beanNum)) {
			beanNumTx.setText(beanNum);// 欢豆数;
		}

		userNameEd = (EditText) findViewById(R.id.userinfo_name_ed);
		if (!TextUtils.isEmpty(userName)) {
			userNameEd.setText(userName);
		}

		sexTx = (TextView) findViewById(R.id.userinfo_sex_text);
		sexTx.setOnClickListener(this);
		if (!TextUtils.isEmpty(sex)) {// 性别
			// "0" maps to the male label and "1" to the female one; any other code leaves the text
			// unchanged.
			if ("0".equals(sex)) {
				sexTx.setText("男");
			} else if ("1".equals(sex)) {
				sexTx.setText("女");
			}
		}

		ageEd = (EditText) findViewById(R.id.userinfo_age_ed);
		if (!TextUtils.isEmpty(age)) {
			ageEd.setText(age);
		}

		// URL is Constant.HOST plus "/tvapp/" plus the cached relative image path; the default
		// drawable is passed alongside.
		ImageLoader.getInst().displayImage(userImageView,
				"http://" + Constant.HOST + "/tvapp/" + userImage, R.drawable.default_headimage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_updata_bt:
			// Name and age are read from the fields here; sex was already set by the sex dialog.
			userName = userNameEd.getText().toString();
			age = ageEd.getText().toString();
			updataWeb();
			break;
		case R.id.userinfo_headimage_imageview:
			showDialog();//改变头像
			break;
		case R.id.userinfo_sex_text:// 选择性别
			showSexAlertDialog();
			break;
		case R.id.userinfo_password_layout:
			startActivity(new Intent(context, UpDataPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void initDialog(){
		// Built once; showDialog makes a fresh dialog from it on each tap.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("选择照片");
		dialogBuilder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//拍照
				fetchImageUtils.doTakePhoto(new FetchImageUtils.OnPickFinishedCallback(){
					@Override
					public void onPickSuccessed(Bitmap bm) {
						//拍照完成后就给userImageView这个控件添加照片
						userImageView.setImageBitmap(bm);
						//得到照片的Base64字符串
						takephotoimage=AppUtils.bitmapToBase64(bm);
						// Clearing the gallery value stops updataWeb from sending an older gallery
						// pick after a newer photo.
						myphotoimage="";
					}
					@Override
					public void onPickFailed() {
					}
					
				},100,100);//宽高有一个限定参数
			}
		});
		dialogBuilder.setNeutralButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//相册
				fetchImageUtils.doPickPhotoFromGallery(new FetchImageUtils.OnPickFinishedCallback(){
					@Override
					public void onPickSuccessed(Bitmap bm) {
						//选取完成后就给userImageView这个控件添加照片
						userImageView.setImageBitmap(bm);
						//得到照片的Base64字符串
						myphotoimage=AppUtils.bitmapToBase64(bm);
						// Same as the camera case, in reverse, so the latest pick wins.
						takephotoimage="";
					}

					@Override
					public void onPickFailed() {
					}
				
				},100,100);
			}
		});
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//取消
			}
		});
	}
	
	private void showDialog() {
		dialogBuilder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//返回结果;
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the camera and gallery results never reach fetchImageUtils'
		// callbacks.
		fetchImageUtils.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void showSexAlertDialog() {
		// The dialog is shown first and only then gets its custom layout on its window.
		final AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.sex_alertdialog);
		// Only narrow screens are resized, e.g. width 320 gives 320 / 1.1 = 290.9, cast to 290.
		if (width <= 320) {
			WindowManager.LayoutParams params = diaLog.getWindow().getAttributes();
			params.width = (int) (width / 1.1);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
		
		Button manBt=(Button) window.findViewById(R.id.sex_man_alert);
		manBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored as the same "0"/"1" codes initWidget reads back from the cache.
				sex="0";
				sexTx.setText("男");
				diaLog.cancel();
			}
		});
		
		Button womanBt=(Button) window.findViewById(R.id.sex_woman_alert);
		womanBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex="1";
				sexTx.setText("女");
				diaLog.cancel();
			}
		});
	}

	private void updataWeb() {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "ImplUserInfoupdate.do";
		// userId comes from the cache; it is sent as read in onCreate.
		RequestApi mApi = new RequestApi(handler, UPDATA_WEB, 0, url);
		mApi.addParam("userId", userId);//用户id
		
		// Camera image first, then gallery, else an empty string, so "userimages" is always sent,
		// even when nothing was picked this session.
		if(!TextUtils.isEmpty(takephotoimage)){//拍照的图片
			mApi.addParam("userimages", takephotoimage);//拍照的图片
		}else if(!TextUtils.isEmpty(myphotoimage)){//相册的图片
			mApi.addParam("userimages", myphotoimage);//相册的图片
		}else{
			mApi.addParam("userimages", "");
		}
		
		mApi.addParam("username", userName);//用户名
		mApi.addParam("age", age);
		mApi.addParam("sex", sex);
		HttpTask.getInstance().execServerApi(context, mApi);
		// Shown after the request is queued; the handler dismisses it on both outcomes.
		showLoadingDialog();
	}

	private UserInfoData userdata;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATA_WEB:
				String result = (String) msg.obj;
				// the response carries password and token, so only the event is logged
				AppUtils.log("result----UPDATA_WEB");
				// Any server OK counts as success here; a null parse leaves the cache untouched.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					AppUtils.toast(context, "修改成功");
					userdata = Resolve.toObject2(result, UserInfoData.class);
					if (userdata != null) {
						saveUserInfo(userdata);
					}
				} else {
					AppUtils.toast(context, "修改失败");
				}
				dismissLoadingDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 把用户信息保存到缓存文件
	 */
	private void saveUserInfo(UserInfoData userdata) {
		// Every field is overwritten from the reply, including ones this screen cannot edit.
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("phone",
				userdata.phone);
		// Stored as the hash of the returned phone and password, the form UpDataPasswordActivity
		// compares the old password against.
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam(
				"password", AppUtils.passwordHash(userdata.phone, userdata.password));// 密码摘要
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("age",
				userdata.age);// 年龄
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("userId",
				userdata.userId);// userId为保存用户的唯一标识
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam(
				"username", userdata.username);// 用户名
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("sex",
				userdata.sex);// 性别
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam(
				"userimages", userdata.userimages);// 用户图片
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("status",
				userdata.status);// 状态
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("token",
				userdata.token);
		// Saved under "beans", the key initWidget reads for the bean count.
		SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("beans",
				userdata.bean);// 欢豆数
	}
}
