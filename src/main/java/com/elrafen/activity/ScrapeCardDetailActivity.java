/*
 * Runs a scratch-card screen. onCreate reads the card id, name and cost from the launching Intent,
 * builds the card gallery, then asks the server for this card's result. The handler stores that
 * result in isPrize and refreshes the bean balance. Tapping a gallery item opens a popup whose
 * scratch view shows text chosen from isPrize; the view's callback reports the outcome through
 * savePrizesWeb, and the handler then shows a result dialog whose button finishes the activity.
 * The bean balance is cached in the "elrafen.cache" preferences, read in onResume and rewritten
 * after each bean fetch.
 */
package com.elrafen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.adapter.GalleryImageAdapter;
import com.elrafen.common.customview.GalleryView;
import com.elrafen.common.customview.MyView;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;

public class ScrapeCardDetailActivity extends BaseActivity{
	private TextView titleTx, downBeanNumTx,beanNumTx;
	private Intent getIntent;
	private View mPopview;
	private GalleryView myGallery;
	private GalleryImageAdapter galleryAdapter;
	private PopupWindow popWindow;
	/**
	 * Display size in pixels, captured in initWidget and used to size the popup, the scratch view
	 * and the dialogs.
	 */
	private int width, height;
	private Camera mCamera = new Camera();
	/**
	 * Used by transformImageBitmap: below this angle an extra depth of mMaxZoom plus the angle is
	 * applied.
	 */
	private int mMaxRotationAngle = 45;
	private int mMaxZoom = -120;
	/**
	 * Request codes passed to RequestApi; each reply comes back to the handler as msg.what.
	 */
	private final int GETPRIZE_WEB = 0;
	private final int SAVEPRIZE_WEB = 1;
	private final int GETBEAN_WEB = 2;
	private String userId,scratchName;
	/**
	 * Stays 0 until the prize reply arrives; it is then 1 on a server OK or 2 on status "2".
	 */
	private int isPrize=0;
	/**
	 * Cleared by savePrizesWeb and not set again here, so the scratch callback sends at most one
	 * save from this activity.
	 */
	private boolean canSend=true;
	private String scratchId;
	private String minus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrapecarddetail);

		// Read before the prize request because savePrizesWeb puts this id in its parameters.
		userId=SharePreUtils.getIntsance(context,"elrafen.cache").getParam("userId");
		
		getIntent=getIntent();
		scratchId=getIntent.getStringExtra("scratchId");
		scratchName=getIntent.getStringExtra("scratchName");
		minus=getIntent.getStringExtra("minus");
		// Must run after the extras are read, since the title and cost views show scratchName and
		// minus.
		initWidget();
		
		// Started at creation so isPrize is usually set before the user taps a card; a tap before
		// the reply shows "谢谢参与", because isPrize is still 0.
		getPrizesWeb();
		
	}

	
	private void initWidget(){
		
		titleTx = (TextView) findViewById(R.id.carddetail_title_text);
		if (!TextUtils.isEmpty(scratchName)) {

			titleTx.setText(scratchName);
		
		}
		
		Display display = getWindowManager().getDefaultDisplay(); 
	    height = display.getHeight();
	    width = display.getWidth();
	    
	    beanNumTx = (TextView) findViewById(R.id.carddetail_beanNum_text);
	    
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once; every PopupWindow built in showPopWin reuses this same view.
		mPopview = inflater.inflate(R.layout.carddetail_popview1,null);
	    
		myGallery = (GalleryView) findViewById(R.id.carddetail_mygallery);
		galleryAdapter = new GalleryImageAdapter(context);
		galleryAdapter.createReflectedImages();
	    // Narrow screens (width 320 px or less) get spacing 50, all others 100.
	    if(width<=320){
	    	
	    	myGallery.setSpacing(50);
	    }else{
	    	
	    	myGallery.setSpacing(100);
	    }
       
		myGallery.setAdapter(galleryAdapter);

		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// Only when the gallery's flag is set: resets its shared Transformation and
				// applies angle 0, which gives a depth of -20 plus -120 with no rotation.
				if (myGallery.flag) {
					
					AppUtils.log("11111111");
					myGallery.trans.clear();
					myGallery.trans.setTransformationType(Transformation.TYPE_BOTH);
					transformImageBitmap((ImageView) view, myGallery.trans, 0);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
				showPopWin();
				
			}
		});
		
		
		downBeanNumTx=(TextView) findViewById(R.id.carddetail_infobeanNum_text);
		downBeanNumTx.setText(minus);
		
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// A missing or empty cached value shows "0".
		String bean=SharePreUtils.getIntsance(context,"elrafen.cache").getParam("beans");
		if(!TextUtils.isEmpty(bean)){
		   
			beanNumTx.setText(bean);
		}else{
			
			beanNumTx.setText("0");
		}
		
	}


	/**
	 * mCamera is saved and restored around the work, so each call starts from the same camera
	 * state. Example: angle 30 translates z by -20 and then by -90 before rotating 30 degrees;
	 * angle 50 gets only the -20.
	 */
	private void transformImageBitmap(ImageView child, Transformation trans, int rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = trans.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		mCamera.translate(0.0f, 0.0f, -20.0f);

		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.0));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}

		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Pre- and post-translating by half the size moves the pivot to the image centre; for a
		// 200x300 image that is (-100,-150) then (100,150), with integer halves.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}


	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		
		// Adding 0.5 before truncating rounds to nearest, e.g. 30 dp at density 1.33 is 39.9 +
		// 0.5, which gives 40.
		return (int) (dipValue * scale + 0.5f);
	}

	
	private void showPopWin(){
		
         // 刮奖框已显示,再点画廊不再弹出
         if(popWindow!=null&&popWindow.isShowing()){
        	 return;
         }
         int h,w;
         // Screens up to 480 px tall get a popup at 1/1.3 of each side (320x480 gives 246x369);
         // taller ones use width/1.7 and height/1.5 (1080x1920 gives 635x1280). h and w repeat the
         // same sizes for the inner views.
         if(height<=480){
        	 
        	 popWindow = new PopupWindow(mPopview,(int)(width/1.3), (int) (height/1.3));
        	 h=(int) (height/1.3);
        	 w=(int) (width/1.3);
        	 
         }else{
        	 
        	 popWindow = new PopupWindow(mPopview,(int)(width/1.7), (int) (height/1.5));
        	 h=(int) (height/1.5);
        	 w=(int) (width/1.7);
         } 
        
		popWindow.setBackgroundDrawable(null);
		popWindow.setOutsideTouchable(false);
		
		// The background fills the popup, and tapping it closes the popup without sending
		// anything.
		final ImageView bg =(ImageView)mPopview.findViewById(R.id.carddetail_bgtop_image);
		bg.getLayoutParams().height=h;
		bg.getLayoutParams().width= w;
		bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				
			}
		});
		
		final  MyView lotteryView=(MyView) mPopview.findViewById(R.id.lottery_myview);
		// The scratch view is a fixed 150 px tall, set both in init and in its layout params.
		lotteryView.init(w, 150);
		lotteryView.getLayoutParams().height=150;
		lotteryView.getLayoutParams().width= w;
		
		if(isPrize==1){
			lotteryView.setText("恭喜中奖");
		}else{
			lotteryView.setText("谢谢参与");
		}
		
		lotteryView.setCallBack(new MyView.CallBack() {
			
			@Override
			public void execute() {
				// With isPrize still 0, the callback sends nothing.
				if(canSend){
				if(isPrize==1){
					
					savePrizesWeb("1");
					
				}else if(isPrize==2){
					
					savePrizesWeb("2");
				}
			}
			}
		});
		
		// Anchored to the score layout and centred horizontally, 30 dp down, converted to pixels.
		popWindow.showAtLocation((View) this.findViewById(R.id.ll_score),Gravity.CENTER_HORIZONTAL, 0, dp2px(this, 30));
		
		
	}
	

     private  void getPrizesWeb(){
    	
    	 
    	 // With no network, nothing is sent and no loading dialog appears, so isPrize stays 0.
    	 if(!NetChecker.isNetworkAvaliable(this.context)){
				
				Toast.makeText(this.context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
				return ;
			}
		
    	 // Sent as literal text together with the card id.
    	 String probability=String.valueOf(0.333);
    	String param = "probability=" + probability +"&scratchId="+scratchId;
		RequestApi requestApi = new RequestApi(handler, GETPRIZE_WEB, 0,
				"ImplScrathgetAward.do", param);
		HttpTask.getInstance().execServerApi(this.context, requestApi);
    	 
		// Dismissed by the GETPRIZE_WEB branch of the handler.
		showLoadingDialog();	
     }
     
     
     
     private void savePrizesWeb(String type){
  		// Cleared before the request so that repeated scratch callbacks cannot send a second save.
  		canSend=false;
  		String param = "scratchId=" + scratchId +"&userId="+userId+"&type="+type;
		RequestApi requestApi = new RequestApi(handler, SAVEPRIZE_WEB, 0,
				"ImplScrathgetWin.do", param);
		HttpTask.getInstance().execServerApi(this.context, requestApi);
		showLoadingDialog();
		
  	}
  
  	private void getBeanWeb(){
  		
  		if (!NetChecker.isNetworkAvaliable(this.context)) {

			Toast.makeText(this.context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
  		
  		// Reads the id from preferences again; if it is empty, no bean request is made.
  		String userId=SharePreUtils.getIntsance(context,"elrafen.cache").getParam("userId");
  		if (!TextUtils.isEmpty(userId)) {
  			
			String param="userId="+userId;
			RequestApi requestApi = new RequestApi(handler,GETBEAN_WEB, 0, "ImplUserInfogetBean.do", param);
			HttpTask.getInstance().execServerApi(this.context, requestApi);	
		}
		
  	}
  	
     /**
      * Runs each reply on the thread that created the handler; msg.obj holds the JSON text and
      * msg.arg2 the result code.
      */
     private Handler handler= new Handler(){

 		@Override
 		public void handleMessage(Message msg) {
 			
 			switch (msg.what) {
 			case GETPRIZE_WEB:
 				String Json = (String) msg.obj;
 				AppUtils.log("result----GETPRIZE_WEB:" + Json);
 				// Anything other than a server OK or status "2" shows an error toast and closes
 				// the screen.
 				if(msg.arg2==RequestApi.RESULT_SERVER_OK){
 					
 					getBeanWeb();  //领取奖品更新豆豆数
 					isPrize=1;
 				}else if("2".equals(Resolve.getStatusNum(Json))){
 					
 					getBeanWeb();  //领取奖品更新豆豆数
 					isPrize=2;
 				
 				}else{
 					
 					AppUtils.toast(context, "网络连接错误");
 					finish();
 				}
 				
 				dismissLoadingDialog();
 				
 				break;
 				
 			case SAVEPRIZE_WEB:
 				String saveJson = (String) msg.obj;
 				AppUtils.log("result----SAVEPRIZE_WEB:" + saveJson);
 				
 				// If the activity is already finishing, for example after the back key, only the
 				// balance is refreshed and no dialog opens.
 				if(isFinishing()){
 					
 					getBeanWeb();  //已离开界面:只更新豆豆数,不再弹框
 					
 				}else if(msg.arg2==RequestApi.RESULT_SERVER_OK){
 					
 					getBeanWeb();  //领取奖品更新豆豆数
 					showPrizeAlertDialog();  //显示领奖信息
 					
 				}else if("2".equals(Resolve.getStatusNum(saveJson))){
 					
 					getBeanWeb();  //领取奖品更新豆豆数
 					showNoPrizeAlertDialog();  //显示领奖信息
 					
 				}else if("3".equals(Resolve.getStatusNum(saveJson))){
 					
 					// Status "3" opens the no-goods dialog and skips the balance refresh.
 					showNogoodsDialog();
 					
 				}else{
 					
 					AppUtils.toast(context, "网络连接错误");
 					finish();
 					
 				}
 				
 				dismissLoadingDialog();
 				
 				break;
 				
 			case GETBEAN_WEB:
 				String beanjson = (String) msg.obj;
 				AppUtils.log("result----GETBEAN_WEB:" + beanjson);
 				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
						
					final String beansNum = Resolve.getStringResult(beanjson,"beans");
					// Stored so that onResume shows the same balance later.
					SharePreUtils.getIntsance(context,"elrafen.cache").saveParam("beans", beansNum);
					beanNumTx.setText(beansNum);
					
					
				}else{
					
					AppUtils.toast(context, "网络连接错误");
				}
 				break;
 			default:
 				
 				break;
 			}
 			

 			
 		}
 		
 	};
	
 	
	
	private void showNogoodsDialog(){
		
		// Not cancelable by touch or back, so the OK button, which also finishes the activity, is
		// the only way out.
		AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.setCanceledOnTouchOutside(false); //设置点击屏幕Dialog不消失
		diaLog.setCancelable(false);
		diaLog.show();
		Window window = diaLog.getWindow();
		// The content is set after show(), and the button lookup below relies on this layout.
		window.setContentView(R.layout.nogoods_alertdialog); // 为确认取消框设置内容布局

		if(width<=320){
			
			WindowManager.LayoutParams layoutParams =diaLog.getWindow().getAttributes(); 
			// On screens 320 px wide or less, the dialog is width/1.1 wide, e.g. 320 gives 290.
			layoutParams.width =(int) ((width)/1.1);
			layoutParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(layoutParams);
		}
		
		Button okBt = (Button)window.findViewById(R.id.nogoods_ok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				diaLog.cancel();
				finish();
				
			}
		});
	}
	
	private void showPrizeAlertDialog(){
		
		AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.carddetail_prize_alertdialog); // 为确认取消框设置内容布局

		if(width<=320){
			
			WindowManager.LayoutParams layoutParams =diaLog.getWindow().getAttributes(); 
			layoutParams.width =(int) ((width)/1.1);
			layoutParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(layoutParams);
		}
		
		Button okBt = (Button)window.findViewById(R.id.carddetail_prizeok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup may never have been created if no card was tapped.
				if(popWindow!=null){
					
					popWindow.dismiss();
				}
				
				diaLog.cancel();
				finish();
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("onKeyDown",keyCode+"");
		// Back closes any popup and finishes, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the popup only exists once a card has been tapped
			if (popWindow != null) {
				popWindow.dismiss();
			}
    		finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	private void showNoPrizeAlertDialog(){
		
		// Same flow as showPrizeAlertDialog, using the no-prize layout and button.
		AlertDialog diaLog = new AlertDialog.Builder(context).create();
		diaLog.show();
		Window window = diaLog.getWindow();
		window.setContentView(R.layout.carddetail_noprize_alertdialog); // 为确认取消框设置内容布局

		if(width<=320){
			
			WindowManager.LayoutParams layoutParams =diaLog.getWindow().getAttributes(); 
			layoutParams.width =(int) ((width)/1.1);
			layoutParams.height =WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(layoutParams);
		}
		
		Button okBt = (Button)window.findViewById(R.id.carddetail_noprizeok_alert);
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popWindow!=null){
					
					popWindow.dismiss();
				}
				
				diaLog.cancel();
				finish();
				
			}
		});
	}

}
