/*
 * Shows three paged lists of activities (current, upcoming and expired) as pages of a swipeable
 * pager kept in step with a radio group. Each list has its own request method, adapter and paging
 * flags. Requests go out through HttpTask tagged with a message code, and the replies come back to
 * a single Handler, which parses the JSON, fills or creates the matching adapter and closes the
 * loading dialog. The starting tab comes from the "intentflag" extra. Tapping a current item opens
 * its detail only if the cached bean count covers that item's minus value.
 */
package com.elrafen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.obnorel.R;
import com.elrafen.adapter.CityBuyAdapter;
import com.elrafen.adapter.ViewPagerAdapter;
import com.elrafen.common.customview.CustomListView;
import com.elrafen.common.customview.MyViewPager;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.CityBuyData;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城俱乐部
 */
public class CityBuyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
	
	/**
	 * Pages of the pager in the order now, future, before; each index matches the pager position
	 * used in onTabChange and onPageSelected.
	 */
	private List<View> views;
	private CustomListView nowListView,futureListView,beforeListView;
	private MyViewPager myViewpager;
	private ViewPagerAdapter viewPagerAdapter;
	private View viewnow,viewfuture,viewbefore;
	private CityBuyAdapter nowAdapter,futureAdapter,beforeAdapter;
	private List<CityBuyData> nowlist,futurelist,beforelist;
	private RadioGroup radioGroup;
	
	/**
	 * Each flag stays true until its tab's radio button is first checked; that first check
	 * triggers a fetch, and later checks only switch pages.
	 */
	private boolean isNowFirst = true;
	private boolean isFutureFirst = true;
	private boolean isBeforeFirst = true;
	
	/**
	 * Loadmore records whether the last request for that list was a load-more so the handler can
	 * pass it to refreshData; hasMore is set true by each first-page request and cleared when a
	 * page comes back shorter than pageSize.
	 */
	private boolean nowLoadmore,futureLoadmore,beforeLoadmore;
	private boolean nowhasMore,futurehasMore,beforehasMore;
	
	/** 现在活动**/
	private final int CITYBUYNOW_WEB = 0;
	/** 将来活动**/
	private final int CITYBUYFUTURE_WEB = 1;
	/** 过期活动**/
	private final int CITYBUYBEFORE_WEB = 2;
	
	/**
	 * Chooses the starting tab; only "now", "future" and "before" create an adapter and select a
	 * tab, and any other value or null leaves the pager on its default page.
	 */
	private String intentflag;
	/**
	 * Boundary date for every query, read once in onCreate, so a screen left open keeps the date
	 * it started with.
	 */
	private String currentDate;
	/**
	 * Used only to detect the last page; the requests send the literal "8", so the two values must
	 * change together.
	 */
	private int pageSize = 8;
	/**
	 * Bean count read from the cache as a string and compared with each item's minus value before
	 * its detail opens.
	 */
	private String beans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuy);
		
		beans = SharePreUtils.getIntsance(context, "elrafen.cache").getParam("beans");
		// A missing value may be stored as the text "null" as well as empty, and both count as
		// zero beans.
		if("null".equals(beans) || TextUtils.isEmpty(beans)){
			beans = "0";
		}
		intentflag = getIntent().getStringExtra("intentflag");
		currentDate = AppUtils.getDate3();
		AppUtils.log(currentDate+"DDDDDDDDDDDD");
		initWidget();
	}
	
	private void initWidget(){
		views = new ArrayList<View>();
		myViewpager = (MyViewPager)findViewById(R.id.citybuy_myPager);
		radioGroup = (RadioGroup)findViewById(R.id.citybuy_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewnow = inflater.inflate(R.layout.citybuyviewpage_nowlist, null);
		viewfuture = inflater.inflate(R.layout.citybuyviewpage_futurelist, null);
		viewbefore = inflater.inflate(R.layout.citybuyviewpage_beforelist, null);
		
		views.add(viewnow);
		views.add(viewfuture);
		views.add(viewbefore);
		
		viewPagerAdapter = new ViewPagerAdapter(views);
		/*--------现在开始-----------*/
		nowListView = (CustomListView)viewnow.findViewById(R.id.citybuy_now_list);
		nowListView.setOnItemClickListener(new NowItemClick());
		
		// Auto load-more asks for the next page when the list reaches its end; the listener closes
		// the footer at once when hasMore is false, otherwise it requests the page after the items
		// already shown.
		nowListView.setCanLoadMore(true);
		nowListView.setAutoLoadMore(true);
		nowListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!nowhasMore) {
					nowListView.onLoadMoreComplete();
				} else {
					cityBuyNowWeb(true);
				}
			}
		});
		/*--------将来开始-----------*/
		futureListView = (CustomListView)viewfuture.findViewById(R.id.citybuy_future_list);
		futureListView.setCanLoadMore(true);
		futureListView.setAutoLoadMore(true);
		futureListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!futurehasMore) {
					futureListView.onLoadMoreComplete();
				} else {
					cityBuyFutureWeb(true);
				}
			}
		});
		/*--------之前开始-----------*/
		beforeListView = (CustomListView)viewbefore.findViewById(R.id.citybuy_before_list);
		beforeListView.setCanLoadMore(true);
		beforeListView.setAutoLoadMore(true);
		beforeListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!beforehasMore) {
					beforeListView.onLoadMoreComplete();
				} else {
					cityBuyBeforeWeb(true);
				}
			}
		});
		
		myViewpager.setAdapter(viewPagerAdapter);
		myViewpager.setOnPageChangeListener(this);
		
		nowlist = new ArrayList<CityBuyData>();
		futurelist = new ArrayList<CityBuyData>();
		beforelist = new ArrayList<CityBuyData>();
		
		// Only the starting tab's adapter is made here; the other tabs get theirs in the handler
		// when their first result arrives.
		if("now".equals(intentflag)){
			nowAdapter = new CityBuyAdapter(context,nowlist,R.color.pink,"now");
			nowListView.setAdapter(nowAdapter);
			onTabChange(R.id.citybuy_now_rb, 0);
		}else if("future".equals(intentflag)){
			futureAdapter = new CityBuyAdapter(context, futurelist, R.color.blue, "future");
			futureListView.setAdapter(futureAdapter);
			onTabChange(R.id.citybuy_future_rb, 1);
		}else if("before".equals(intentflag)){
			beforeAdapter = new CityBuyAdapter(context,beforelist,R.color.orange, "before");
			beforeListView.setAdapter(beforeAdapter);
			onTabChange(R.id.citybuy_before_rb, 2);
		}
	}
	
	/**
	 * Checking the radio button goes through onCheckedChanged, which fetches the tab on its first
	 * selection, and setting the item moves the pager.
	 */
	private void onTabChange(int radioId,int index){
		radioGroup.check(radioId);
		myViewpager.setCurrentItem(index);
	}
	
	private class NowItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item index is position minus one, so position 1 maps to the first entry; with 20
			// beans an entry whose minus is "15" opens, while one whose minus is "30" shows the
			// shortage toast.
			if(Integer.parseInt(beans) >= Integer.parseInt(nowAdapter.getList().get(position-1).minus)){
				Intent mIntent = new Intent(context, CityBuyDetailActivity.class);
				mIntent.putExtra("smallimage", nowAdapter.getList().get(position - 1).image);
				mIntent.putExtra("activityName", nowAdapter.getList().get(position - 1).activityName);
				mIntent.putExtra("activityId", nowAdapter.getList().get(position - 1).activityId);
				startActivity(mIntent);
			}else{
				AppUtils.toast(context, "您的豆豆数不足！");
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page of the current list every time the screen returns to the front,
		// whichever tab is showing.
		cityBuyNowWeb(false);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.citybuy_now_rb:
			if(isNowFirst){
				isNowFirst = false;
				cityBuyNowWeb(false);
				myViewpager.setCurrentItem(0);
			}else{
				myViewpager.setCurrentItem(0);
			}
			break;
		case R.id.citybuy_future_rb:
			if(isFutureFirst){
				isFutureFirst = false;
				cityBuyFutureWeb(false);
				myViewpager.setCurrentItem(1);
			}else{
				myViewpager.setCurrentItem(1);
			}
			break;
		case R.id.citybuy_before_rb:
			if(isBeforeFirst){
				isBeforeFirst = false;
				cityBuyBeforeWeb(false);
				myViewpager.setCurrentItem(2);
			}else{
				myViewpager.setCurrentItem(2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard on each page change.
		imm.hideSoftInputFromWindow(radioGroup.getWindowToken(), 0);
		// Swiping checks the matching radio button, which runs onCheckedChanged and so fetches a
		// tab the first time it is reached by swipe.
		if(position==0){
			radioGroup.check(R.id.citybuy_now_rb);
		}
		if(position==1){
			radioGroup.check(R.id.citybuy_future_rb);		
		}	
		if(position==2){
			radioGroup.check(R.id.citybuy_before_rb);		
		}				
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CITYBUYNOW_WEB:
				String nowJson = (String)msg.obj;
				AppUtils.log("result----CITYBUYNOW_WEB:"+ nowJson);
				// An arg2 of RESULT_SERVER_OK marks a successful request, and any other value shows
				// the network error toast. The loading dialog is closed either way.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					// The parsed page replaces the field, and refreshData receives it along with
					// nowLoadmore to merge it into the adapter's list.
					nowlist = Resolve.toObjectList(nowJson, CityBuyData.class);
					AppUtils.log(nowlist.size()+"NNNNNNNNNN");
					if(nowAdapter!=null){
						// A short page ends paging: with pageSize 8, a reply of 5 items clears
						// nowhasMore, while a reply of exactly 8 keeps it, so one more request may
						// come back empty.
						if(nowlist.size()==0 || nowlist.size()<pageSize){
							nowhasMore = false;
						}
						nowAdapter.refreshData(nowlist, nowLoadmore);
						nowListView.onLoadMoreComplete();
					}else{
						// First result for a tab that had no adapter; the adapter is built from
						// this page, and hasMore stays as the request left it.
						nowAdapter = new CityBuyAdapter(context,nowlist,R.color.pink,"now");
						nowListView.setAdapter(nowAdapter);
					}
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				// Closes the dialog opened by the request after both success and failure.
				dismissLoadingDialog();
				break;
			case CITYBUYFUTURE_WEB:
				String futureJson = (String)msg.obj;
				AppUtils.log("result----CITYBUYFUTURE_WEB:"+ futureJson);
				// Same handling as the current list, using the future fields.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					futurelist = Resolve.toObjectList(futureJson, CityBuyData.class);
					AppUtils.log(futurelist.size()+"FFFFFFFFF");
					if(futureAdapter!=null){
						if(futurelist.size()==0 || futurelist.size()<pageSize){
							futurehasMore = false;
						}
						futureAdapter.refreshData(futurelist, futureLoadmore);
						futureListView.onLoadMoreComplete();
					}else{
						futureAdapter = new CityBuyAdapter(context,futurelist,R.color.blue,"future");
						futureListView.setAdapter(futureAdapter);
					}
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				dismissLoadingDialog();
				break;
			case CITYBUYBEFORE_WEB:
				String beforeJson = (String)msg.obj;
				AppUtils.log("result----CITYBUYBEFORE_WEB:"+ beforeJson);
				// Same handling as the current list, using the expired fields.
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					beforelist = Resolve.toObjectList(beforeJson, CityBuyData.class);
					AppUtils.log(beforelist.size()+"BBBBBBBBBBB");
					if(beforeAdapter!=null){
						if(beforelist.size()==0 || beforelist.size()<pageSize){
							beforehasMore = false;
						}
						beforeAdapter.refreshData(beforelist, beforeLoadmore);
						beforeListView.onLoadMoreComplete();
					}else{
						beforeAdapter = new CityBuyAdapter(context,beforelist,R.color.orange, "before");
						beforeListView.setAdapter(beforeAdapter);
					}
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/** 现在活动**/
	private void cityBuyNowWeb(boolean isLoadMore) {
		// The page offset is 0 for a fresh load, otherwise the number of items the adapter already
		// holds, e.g. 16 after two full pages.
		String pageStart = "0";
		if (isLoadMore) {
			pageStart = nowAdapter.getListSize()+ "";
		}
		RequestApi requestApi = new RequestApi(handler, CITYBUYNOW_WEB,0,"ImplActivitylist.do");
		// The current list sends currentDate as both a begin-time and an end-time bound.
		requestApi.addParam("Q_beginTime_S_LE", currentDate);
		requestApi.addParam("Q_endTime_S_GE", currentDate);
		requestApi.addParam("pageStart", pageStart);
		requestApi.addParam("pageSize", "8");
		HttpTask.getInstance().execServerApi(context, requestApi);
		showLoadingDialog();
		
		// Stored after the request is queued; the handler reads it when the reply arrives.
		nowLoadmore = isLoadMore;
		if(!isLoadMore){
			// A fresh load reopens paging; the handler clears the flag again if this page is
			// short.
			nowhasMore = true;
		}
	}
	
	/** 将来活动**/
	private void cityBuyFutureWeb(boolean isLoadMore) {
		String pageStart = "0";
		if (isLoadMore) {
			pageStart = futureAdapter.getListSize() + "";
		}
		RequestApi requestApi = new RequestApi(handler, CITYBUYFUTURE_WEB,0,"ImplActivitylist.do");
		// Upcoming activities are bounded only by begin time against currentDate.
		requestApi.addParam("Q_beginTime_S_GT", currentDate);
		requestApi.addParam("pageStart", pageStart);
		requestApi.addParam("pageSize", "8");
		HttpTask.getInstance().execServerApi(context, requestApi);
		showLoadingDialog();
		
		futureLoadmore = isLoadMore;
		if(!isLoadMore){
			futurehasMore = true;
		}
	}
	
	/** 过期活动**/
	private void cityBuyBeforeWeb(boolean isLoadMore) {
		String pageStart = "0";
		if (isLoadMore) {
			pageStart = beforeAdapter.getListSize() + "";
		}
		RequestApi requestApi = new RequestApi(handler, CITYBUYBEFORE_WEB,0,"ImplActivitylist.do");
		// Expired activities are bounded only by end time against currentDate.
		requestApi.addParam("Q_endTime_S_LT", currentDate);
		requestApi.addParam("pageStart", pageStart);
		requestApi.addParam("pageSize", "8");
		HttpTask.getInstance().execServerApi(context, requestApi);
		showLoadingDialog();
		
		beforeLoadmore = isLoadMore;
		if(!isLoadMore){
			beforehasMore = true;
		}
	}
}
