/*
 * First registration step: checks a phone number and a password typed twice, then asks the server
 * to send a verification code for that phone. A tap on the next button runs doGetVerify, which
 * validates the input and, if it passes, has getVerifyWeb post the request. The reply arrives in
 * handler, which opens VerifyActivity with the phone, the password and the number from the reply.
 * The static registerActivity lets a later screen close this one.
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
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.TextUtil;
import com.elrafen.entity.VerifyCodeData;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEd;
    private EditText passwordEd;
    private EditText secpasswordEd;
    private Button nextBt;
    private String phoneNum;
    private String password;
    private String secpassword;
    /** 获取验证码码 */
    private final int GET_VERIFY = 0;
    /**
     * Set in onCreate and cleared in onDestroy so that RegisterFinishActivity can finish this
     * screen after a successful registration.
     */
    public static RegisterActivity registerActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        registerActivity = this;
        initWidget();
    }

    private void initWidget(){
        phoneEd = (EditText) findViewById(R.id.register_phone_ed);
        passwordEd = (EditText) findViewById(R.id.register_password_ed);
        secpasswordEd = (EditText) findViewById(R.id.register_secpassword_ed);
        nextBt = (Button) findViewById(R.id.register_next_bt);
        nextBt.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the next button registers this listener, so every click starts validation and the
        // verification request.
        doGetVerify();
    }

    private void doGetVerify(){
        phoneNum = phoneEd.getText().toString();
        password = passwordEd.getText().toString();
        secpassword = secpasswordEd.getText().toString();
        // && short-circuits, so a bad phone number shows only its own toast and the passwords are
        // not checked; both checks must pass before any network call.
        if(verifyInput(phoneNum) && checkPassword()){
            getVerifyWeb();
        }
    }

    private boolean checkPassword() {
        boolean result = false;
        // At least six characters are needed: "12345" is rejected, while "123456" passes if the
        // confirmation matches it exactly.
        if (password.length() >= 6) {
            if (secpassword.equals(password)) {
                result = true;
            } else {
                AppUtils.toast(context, "请输入相同的密码");
            }
        } else {
            AppUtils.toast(context, "输入的密码不能小于6位");
        }
        return result;
    }

    /**
     * 验证手机号码
     */
    private boolean verifyInput(String phoneNumber) {
        boolean result = false;
        if (TextUtil.isEmptyString(phoneNumber)) {
            AppUtils.toast(context, "手机号不能为空");
        } else if (!TextUtil.isPhoneNumber(phoneNumber)) {
            AppUtils.toast(context, "请输入正确的手机号");
        } else {
            result = true;
        }
        return result;
    }
    /**
     * 获取验证码
     */
    private void getVerifyWeb(){
        // Returning before showLoadingDialog keeps the loading dialog from opening when no request
        // has been sent.
        if (!NetChecker.isNetworkAvaliable(context)) {
            Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // The reply is posted to handler with what set to GET_VERIFY, which is how handleMessage
        // recognises it.
        RequestApi request = new RequestApi(handler, GET_VERIFY,
                0, "ImplUserInfovalidation.do");
        request.addParam("phone",phoneNum);
        HttpTask.getInstance().execServerApi(context, request);
        showLoadingDialog();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_VERIFY:
                    String result = (String) msg.obj;
                    AppUtils.log("result----GET_VERIFY:" + Resolve.getStatusNum(result));
                    // arg2 carries the request outcome and the status in the body decides the
                    // rest; on success only status "1" with a parsable body moves on, and any
                    // other status just closes the dialog.
                    if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
                        // 请求成功
                        if("1".equals(Resolve.getStatusNum(result))){
                            VerifyCodeData data = Resolve.toObject2(result, VerifyCodeData.class);
                            if(data != null){
                                AppUtils.toast(context, "发送验证码成功");
                                Intent intent = new Intent(context,VerifyActivity.class);
                                // VerifyActivity receives the entered password and phone along
                                // with the number field from the reply.
                                intent.putExtra("password", password);
                                intent.putExtra("phone", phoneNum);
                                intent.putExtra("verify", data.number);
                                startActivity(intent);
                            }

                        }
                    } else {
                        // When the request fails, status "-2" is reported as an already registered
                        // phone and any other failure gets the generic send-failure toast.
                        if("-2".equals(Resolve.getStatusNum(result))){
                            AppUtils.toast(context, "该手机号码已经注册过");
                        }else{
                            AppUtils.toast(context, "验证码发送失败");
                        }
                    }
                    // Runs for every reply, closing the dialog opened in getVerifyWeb.
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerActivity = null;
    }
}
