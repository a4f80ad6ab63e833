/*
 * A ListView that adds a fixed header row and a footer text row, and uses the footer to trigger
 * loading more items. A tap on the footer calls loadMore, and so does a scroll that stops with the
 * footer visible while auto loading is on. loadMore asks the listener for more data and shows a
 * loading label. mLoading blocks further triggers until the caller reports completion through
 * onLoadMoreComplete.
 */
package com.elrafen.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnorel.R;

/**
 * 带加载更多的ListView：第一行是自带的头部，最后一行是加载更多的底部
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	private TextView mFooterText;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mCanLoadMore;
	private boolean mAutoLoadMore;
	private boolean mLoading;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部和底部都不可选，点击它们不会走OnItemClickListener
		addHeaderView(inflater.inflate(R.layout.layout_customlistview_head, this, false), null, false);
		mFooterText = (TextView) inflater.inflate(R.layout.layout_customlistview_footer_more, this, false);
		addFooterView(mFooterText, null, false);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * 加载完成，底部恢复为“点击加载更多”
	 */
	public void onLoadMoreComplete() {
		// Must be called after every load, whether it succeeded or not; otherwise mLoading stays
		// true and no further load can start.
		mLoading = false;
		mFooterText.setText(R.string.p2refresh_end_click_load_more);
	}

	private void loadMore() {
		// Loading stays off until setCanLoadMore(true) is called and a listener is set. A second
		// trigger while a load is running is dropped.
		if (!mCanLoadMore || mLoading || mLoadMoreListener == null) {
			return;
		}
		// The flag is set before the callback, so a listener that finishes synchronously and calls
		// onLoadMoreComplete leaves it cleared.
		mLoading = true;
		mFooterText.setText(R.string.p2refresh_doing_end_refresh);
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停止时最后可见的一行是底部，则自动加载更多
		if (mAutoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the last position is the footer
			// itself.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
