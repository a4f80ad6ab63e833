/*
 * Shows the signed-in user's prize list page by page, using the userId cached in "elrafen.cache".
 * getPrizesWeb requests a page of 8, starting at 0 or at the adapter's current size, and records
 * in mLoadMore which kind of load it sent. The Handler passes the parsed page to the adapter
 * together with that flag. hasMore is set true on every fresh load and false once a page comes
 * back short; after that, scroll-triggered loads end at once.
 */
package com.elrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.adapter.PrizesAdapter;
import com.elrafen.common.customview.CustomListView;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.PrizesData;

import java.util.ArrayList;
import java.util.List;

public class PrizesActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private List<PrizesData> list;
	private PrizesAdapter prziesAdapter;
	private CustomListView listView;
	private final int GETPRIZES_WEB = 0;
	private String userId;
	/**
	 * mLoadMore records whether the last sent request was a follow-up page; hasMore turns false
	 * once the server returns fewer than pageSize items.
	 */
	private boolean mLoadMore;
	private boolean hasMore;
	/**
	 * The handler compares the returned page against this value, while the request sends the
	 * literal "8", so the two need to stay equal.
	 */
	private int pageSize = 8;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prizes);
		userId = SharePreUtils.getIntsance(context, "elrafen.cache").getParam(
				"userId");
		initWidget();
		getPrizesWeb(false);
	}

	private void initWidget() {
		list = new ArrayList<PrizesData>();
		prziesAdapter = new PrizesAdapter(context, list);
		listView = (CustomListView) findViewById(R.id.prizes_listview);
		listView.setAdapter(prziesAdapter);
		listView.setOnItemClickListener(this);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// With no more pages, the loading footer is completed without a request.
				if (!hasMore) {
					listView.onLoadMoreComplete();
				} else {
					getPrizesWeb(true);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, PrizesDetailActivity.class);			
		// position is shifted down by one before indexing, so list row 1 maps to adapter item 0.
		intent.putExtra("data", prziesAdapter.getList().get(position-1));
		startActivity(intent);
	}
	private void getPrizesWeb(boolean isLoadmore) {
		if (!NetChecker.isNetworkAvaliable(context)) {
			Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			String pageStart;
			if (isLoadmore) {
				// The offset continues from the items already shown; e.g. after two full pages the
				// adapter holds 16 items and pageStart is "16".
				pageStart = prziesAdapter.getListSize() + "";
			} else {
				pageStart = "0";
			}
			RequestApi requestApi = new RequestApi(handler, GETPRIZES_WEB, 0,
					"ImplWinlist.do");
			requestApi.addParam("Q_userId_L_EQ", userId);
			requestApi.addParam("pageStart", pageStart);
			requestApi.addParam("pageSize", "8");
			HttpTask.getInstance().execServerApi(context, requestApi);
			showLoadingDialog();
			// Set after the request is queued; the reply arrives later on the main looper, so the
			// handler sees this value.
			mLoadMore = isLoadmore;
			if (!isLoadmore) {
				hasMore = true;
			}
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPRIZES_WEB:
				String prizejson = (String) msg.obj;
				AppUtils.log("result----GETPRIZES_WEB:" + prizejson);
				if (msg.arg2 == RequestApi.RESULT_SERVER_OK) {
					list = Resolve.toObjectList(prizejson,
							PrizesData.class);
					// A full page of 8 leaves hasMore true, while a page of 3 sets it false, so
					// the next onLoadMore only completes the footer.
					if (list.size() == 0 || list.size() < pageSize) {
						hasMore = false;
					} 		
					prziesAdapter.refreshData(list, mLoadMore);
				} else {
					AppUtils.toast(context, "网络连接错误");
				}
				// Runs for both outcomes, so the list's loading footer is always released.
				listView.onLoadMoreComplete();
				dismissLoadingDialog();
				break;
			}
		}
	};
}
