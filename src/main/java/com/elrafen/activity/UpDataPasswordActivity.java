/*
 * Lets the signed-in user change their password. A click reads the three fields. It then checks
 * the typed old password against the hash cached in "elrafen.cache", checks the new password's
 * length and confirmation, and posts the phone number and new password to the server. The handler
 * gets the reply and, on status "1", hashes the returned password and caches it, so the next
 * old-password check compares against it. The phone number is read once in onCreate and is used by
 * the hash check, the request and the reply handling.
 */
package com.elrafen.activity;

import android.net.Uri;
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
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.common.utils.TextUtil;
import com.elrafen.entity.UserInfoData;

public class UpDataPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText oldEd,newEd,secnewEd;
	private Button okBt;
	private String oldPassword;
	private String newPassword;
	private String secPassword;
	private String phoneNum;
	/**
	 * Tag given to the request; the handler switches on it as msg.what.
	 */
	private final int UPDATA_WEB=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatapassword);
		// Read once here; every later hash and the request body use this value.
		phoneNum=SharePreUtils.getIntsance(context,"elrafen.cache").getParam("phone");
		initWidget();
	}

	private void initWidget() {
		oldEd = (EditText) findViewById(R.id.updatapw_old_ed);
		newEd=(EditText) findViewById(R.id.updatapw_new_ed);
		secnewEd=(EditText) findViewById(R.id.updatapw_secnew_ed);
		okBt=(Button) findViewById(R.id.updatapw_ok_bt);
		okBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Copied into fields on each click so both checks and the request see this click's text.
		oldPassword=oldEd.getText().toString();
		newPassword=newEd.getText().toString();
		secPassword=secnewEd.getText().toString();
		// Nested so at most one toast shows per click and the length check only runs once the old
		// password matches.
		if(checkoldPassword()){
			if(checkPassword()){
				updataPwWeb();
			}
		}	
	}
	
	private boolean checkoldPassword(){
		boolean flag=false;
		String myPassword=SharePreUtils.getIntsance(context,"elrafen.cache").getParam("password");
		// The cache holds a hash, so the typed text is hashed the same way before comparing.
		if(AppUtils.passwordHash(phoneNum, oldPassword).equals(myPassword)){
			flag=true;
		}else{
			AppUtils.toast(context, "请输入正确的原密码");
		}
		return flag;
	}

	private boolean checkPassword(){
		boolean flag=false;
		// Counts characters: "12345" (5) is rejected, "123456" (6) passes.
		if(newPassword.length()>=6){
			if(secPassword.equals(newPassword)){
				flag=true;
			}else{
				AppUtils.toast(context, "请输入相同的密码");
			}
			
		}else{
			AppUtils.toast(context, "输入的密码不能小于6位");
		}
		return flag;
	}
	
	private void updataPwWeb() {
		// Returns before showLoadingDialog, so no dialog is left open without a request.
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoadingDialog();
		String url="ImplUserInfofindPassword.do";
		StringBuilder param=new StringBuilder();
		param.append("phone=");
		// Uri.encode escapes '&' and '=', so a password like "a&b" cannot split into extra
		// parameters.
		param.append(Uri.encode(phoneNum));
		param.append("&password=");
		param.append(Uri.encode(newPassword));
		param.append("&equipment=android");
		
		// The body is passed as one prebuilt string rather than through addParam.
		RequestApi mApi=new RequestApi(handler,UPDATA_WEB,0,url,param.toString());
		HttpTask.getInstance().execServerApi(context, mApi);
	}

	private UserInfoData userdata;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATA_WEB:
				String forgetJson=(String) msg.obj;
				// the response carries the password, so only the event is logged
				AppUtils.log("result----Forget_WEB");
				// arg2 carries the transport result; an empty body on success shows no toast.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					if(!TextUtil.isEmptyString(forgetJson)){
						String statusNum=Resolve.getStatusNum(forgetJson);
						if("1".equals(statusNum)){
							AppUtils.toast(context, "密码修改成功");
							userdata=Resolve.toObject2(forgetJson, UserInfoData.class);
							if(userdata!=null){
								// Hashes the password from the reply, not the typed one, so the
								// cache follows what the server returned.
								SharePreUtils.getIntsance(context,"elrafen.cache").saveParam("password", AppUtils.passwordHash(phoneNum, userdata.password));	
							}
						}else {
							AppUtils.toast(context, "密码修改失败");
						}
					}
					
				}else {
					toastIfActive("网络连接错误");
				}
				// Reached on every branch of this message, so the loading dialog closes whatever
				// the outcome.
				dismissLoadingDialog();
				break;

			default:
				break;
			}
		};
	};
	
}
