/*
 * Last registration step: gathers nickname, age, sex and an optional head image for the phone and
 * password taken from the intent, then submits them to the server. Clicks route through onClick to
 * the photo chooser, the sex picker or doFinish; doFinish validates the fields and
 * registerFinishWeb posts the request. The reply reaches handler, which on success binds the user
 * id as a push alias, stores the returned profile in the elrafen.cache preferences and finishes
 * this screen together with any open register, verify and login screens. onActivityResult hands
 * camera and gallery results to FetchImageUtils.
 */
package com.elrafen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.FetchImageUtils;
import com.elrafen.common.utils.ImageTool;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.common.utils.TextUtil;
import com.elrafen.entity.UserInfoData;
import com.elrafen.pushutils.PushMethodImpl;

public class RegisterFinishActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView headImage;
    private TextView sexTx;
    private Button finishBt;
    /** 用户输入的昵称 */
    private EditText userNameEd;
    /** 用户输入的年龄 */
    private EditText ageEd;
    /** 主要用来从相册或者照相取图片 */
    private FetchImageUtils fetchImageUtils;
    /**
     * Base64 of the camera photo and of the gallery photo; each pick sets its own field and blanks
     * the other, so at most one holds an image when the request is built.
     */
    private String takephotoimage;
    private String myphotoimage;
    /**
     * Screen size read once in initWidget; width decides whether the sex dialog is narrowed.
     */
    private int height;
    private int width;
    /** 图片选择的Dialog */
    private AlertDialog.Builder dialogBuilder;
    private Intent getIntent;
    /** 用户手机号 */
    private String phoneNum;
    /** 用户密码 */
    private String password;
    private String userName;
    private String age;
    private String sex;
    /** 注册web请求 */
    private final int REGISTER_WEB = 0;
    private UserInfoData userdata;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerfinish);
        // Created in onCreate so that onActivityResult always has an instance to forward results
        // to.
        fetchImageUtils = new FetchImageUtils(this);
        getIntent = getIntent();
        // Phone and password from the intent extras are sent unchanged together with the profile
        // fields.
        phoneNum = getIntent.getStringExtra("phone");
        password = getIntent.getStringExtra("password");
        initWidget();
        initDialog();
    }

    @SuppressWarnings("deprecation")
    private void initWidget() {
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();
        headImage = (ImageView) findViewById(R.id.registerfinish_headimage_imageview);
        userNameEd = (EditText) findViewById(R.id.registerfinish_name_ed);
        ageEd = (EditText) findViewById(R.id.registerfinish_age_ed);
        sexTx = (TextView) findViewById(R.id.registerfinish_sex_text);
        finishBt = (Button) findViewById(R.id.registerfinish_finish_bt);
        headImage.setOnClickListener(this);
        sexTx.setOnClickListener(this);
        finishBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.registerfinish_headimage_imageview:
            showDialog();
            break;
        case R.id.registerfinish_sex_text:
            showSexAlertDialog();
            break;
        case R.id.registerfinish_finish_bt:
            doFinish();
            break;
        default:
            break;
        }
    }

    private void initDialog() {
        // Built once and reused: showDialog creates a fresh AlertDialog from it on each head-image
        // tap.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("选择照片");
        dialogBuilder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchImageUtils.doTakePhoto(new FetchImageUtils.OnPickFinishedCallback() {
                    @Override
                    public void onPickSuccessed(Bitmap bitmap) {
                        // The preview shows a copy made by ImageTool.toRoundCorner, while the
                        // upload is encoded from the original bitmap.
                        Bitmap b = ImageTool.toRoundCorner(bitmap, 15);
                        headImage.setImageBitmap(b);
                        // Blanking myphotoimage makes the camera image the one sent, even if a
                        // gallery image was picked earlier.
                        takephotoimage = AppUtils.bitmapToBase64(bitmap);
                        myphotoimage = "";
                    }

                    @Override
                    public void onPickFailed() {
                    }
                }, 100, 100);
            }
        });
        dialogBuilder.setNeutralButton("相册", new DialogInterface.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchImageUtils.doPickPhotoFromGallery(new FetchImageUtils.OnPickFinishedCallback() {
                    @Override
                    public void onPickSuccessed(Bitmap bitmap) {
                        Bitmap b = ImageTool.toRoundCorner(bitmap, 15);
                        headImage.setImageBitmap(b);
                        // Blanking takephotoimage makes the gallery image the one sent, even if a
                        // camera photo was taken earlier.
                        myphotoimage = AppUtils.bitmapToBase64(bitmap);
                        takephotoimage = "";
                    }

                    @Override
                    public void onPickFailed() {
                    }
                }, 100, 100);
            }
        });
        // Cancel only closes the dialog and leaves any earlier pick in place.
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showDialog() {
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REGISTER_WEB:
                String result = (String) msg.obj;
                // arg2 tells whether the server answered; with an empty body no toast appears and
                // only the dialog closes, and any status other than "1" gives the failure toast.
                if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
                    // 请求成功
                    if (!TextUtil.isEmptyString(result)) {
                        if ("1".equals(Resolve.getStatusNum(result))) {
                            AppUtils.toast(context, "注册成功");
                            userdata = Resolve.toObject2(result, UserInfoData.class);
                            // Everything below needs a parsed user; when parsing yields null
                            // nothing is stored and no screen is closed.
                            if(userdata != null){
                                String alias = userdata.userId;
                                // 将userId作为别名进行绑定
                                PushMethodImpl.getInstance().bindAlias(context,alias);
                                saveUserInfo(userdata);
                                // Each earlier screen keeps a static reference to itself that is
                                // cleared on destroy; finishing every one still open removes the
                                // whole registration flow from the back stack.
                                if(RegisterActivity.registerActivity!=null){
                                    RegisterActivity.registerActivity.finish();
                                }
                                if(VerifyActivity.verifyActivity!=null){
                                    VerifyActivity.verifyActivity.finish();
                                }
                                if(LoginActivity.loginActivity!= null){
                                    LoginActivity.loginActivity.finish();
                                }
                                finish();
                            }
                            
                        } else {
                            AppUtils.toast(context, "用户注册失败");
                        }
                    }
                } else {
                    AppUtils.toast(context, "网络连接错误");
                }
                // Closes the loading dialog from registerFinishWeb for every reply, success or
                // failure.
                dismissLoadingDialog();
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FetchImageUtils started the camera or gallery request, so it gets the result here.
        fetchImageUtils.onActivityResult(requestCode, resultCode, data);
    }

    private void showSexAlertDialog() {
        // The dialog is shown before setContentView on its window; the custom layout then replaces
        // the dialog content, and the buttons are looked up in that window.
        final AlertDialog diaLog = new AlertDialog.Builder(context).create();
        diaLog.show();
        Window window = diaLog.getWindow();
        window.setContentView(R.layout.sex_alertdialog);
        // On narrow screens the dialog takes width/1.1 of the display: a width of 320 gives (int)
        // 290.9, which is 290.
        if (width <= 320) {
            WindowManager.LayoutParams p = diaLog.getWindow()
                    .getAttributes();
            p.width = (int) (width / 1.1);
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
        }
        Button manBt = (Button) window.findViewById(R.id.sex_man_alert);
        manBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The man button stores "0" and the woman button "1"; these strings are what
                // registerFinishWeb sends as sex.
                sex = "0";
                sexTx.setText("男");
                diaLog.cancel();
            }
        });
        Button womanBt = (Button) window.findViewById(R.id.sex_woman_alert);
        womanBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "1";
                sexTx.setText("女");
                diaLog.cancel();
            }
        });
    }

    private void doFinish() {
        userName = userNameEd.getText().toString();
        age = ageEd.getText().toString();
        // Checks run in the order name, age, sex and stop at the first miss; sex stays null until
        // a choice is made in the sex dialog, and TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(userName)) {
            AppUtils.toast(context, "请输入您的昵称");
        } else if (TextUtils.isEmpty(age)) {
            AppUtils.toast(context, "请输入您的年龄");
        } else if (TextUtils.isEmpty(sex)) {
            AppUtils.toast(context, "请选择您的性别");
        } else {
            registerFinishWeb();
        }
    }

    private void registerFinishWeb() {
        if (!NetChecker.isNetworkAvaliable(context)) {
            Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestApi request = new RequestApi(handler, REGISTER_WEB,
                0, "ImplUserInfosave.do");
        request.addParam("phone", phoneNum);
        request.addParam("password", password);
        // takephotoimage is checked first; with no pick at all, userimages is left out of the
        // request.
        if (!TextUtils.isEmpty(takephotoimage)) {
            request.addParam("userimages", takephotoimage);
        } else if (!TextUtils.isEmpty(myphotoimage)) {
            request.addParam("userimages", myphotoimage);
        }
        request.addParam("username", userName);
        request.addParam("age", age);
        request.addParam("sex", sex);
        request.addParam("equipment", "android");
        HttpTask.getInstance().execServerApi(context, request);
        showLoadingDialog();
    }

    /** 保存用户信息 */
    private void saveUserInfo(UserInfoData userdata) {
        // Every value goes to the elrafen.cache preference file under the server field name,
        // except that bean is stored under the key beans.
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("phone", userdata.phone);
        // The password is not stored as returned but through AppUtils.passwordHash, which takes
        // the phone and the password.
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("password", AppUtils.passwordHash(userdata.phone, userdata.password));
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("userId", userdata.userId);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("age", userdata.age);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("username", userdata.username);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("sex", userdata.sex);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("userimages", userdata.userimages);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("status", userdata.status);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("token", userdata.token);
        SharePreUtils.getIntsance(context, "elrafen.cache").saveParam("beans", userdata.bean);
    }
}
