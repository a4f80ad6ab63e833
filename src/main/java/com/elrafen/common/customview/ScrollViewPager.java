package com.elrafen.common.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnorel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滚动的ViewPager
 */
public class ScrollViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

	private Context mContext;
	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;

	private List<View> data;
	private List<ImageView> circleList;
	private LinearLayout mLinearLayout;
	private volatile int index;

	/**
	 * Written by the touch listener on the UI thread and read by the auto-advance thread. It is
	 * false from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL.
	 */
	private volatile boolean isMove = true;

	/** Pages on every 1.5 s; set by addViewToShow, run while the view is on its window. */
	private Runnable advance;
	/** The thread running advance; null while the view is off its window. */
	private volatile Thread advancer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(msg.what);
		};
	};

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stops every ancestor from intercepting touches, so horizontal swipes reach the pager
		// even inside a scrolling parent.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	private void init(Context context) {
		mContext = context;
		mViewPager = new ViewPager(mContext);
		adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isMove = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isMove = true;
					break;
				default:
					break;
				}
				// Returning false lets the ViewPager still handle the event; this listener only
				// records touch state.
				return false;
			}
		});
		initLayout();
	}

	/**
	 * The indicator row sits bottom-centred with a 12 px margin, overlaid on the pager.
	 */
	private void initLayout() {
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.bottomMargin = 12;
		mLinearLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Call once only. A second call would add mViewPager again, which throws IllegalStateException
	 * because it already has a parent. Dots are 30 px wide, and the first is checked to match page
	 * 0.
	 */
	public void addViewToShow(List<View> data) {
		this.data = data;
		circleList = new ArrayList<ImageView>();
		FrameLayout.LayoutParams ps;
		ps = new FrameLayout.LayoutParams(30, FrameLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < this.data.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			if (i == 0) {
				imageView.setImageResource(R.drawable.viewpage_check);
			} else {
				imageView.setImageResource(R.drawable.viewpage_uncheck);
			}
			imageView.setLayoutParams(ps);
			circleList.add(imageView);
			mLinearLayout.addView(imageView);
		}
		adapter.notifyDataSetChanged();
		doShow();
	}

	/**
	 * The pager is added before the dot row so the FrameLayout draws the dots on top of the pages.
	 */
	private void doShow() {
		addView(mViewPager, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(mLinearLayout);
		// advance to the next page every 1.5 s unless the user is touching the pager, until the
		// view leaves its window
		advance = new Runnable() {
			@Override
			public void run() {
				while (advancer == Thread.currentThread()) {
					try {
						if (isMove) {
							// Sends the current index and then increments it, wrapping after the
							// last page. With 3 pages the sequence is 0, 1, 2, 0.
							handler.sendEmptyMessage(index++);
							if (index == circleList.size()) {
								index = 0;
							}
						}
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
		if (getWindowToken() != null) {
			advancer = new Thread(advance);
			advancer.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// back on a window (a list header, a page of another pager): page on again
		if (advance != null) {
			advancer = new Thread(advance);
			advancer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// the thread ends after its sleep instead of holding the view for good
		advancer = null;
		super.onDetachedFromWindow();
	}

	private final class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the caller's views themselves. Each is added here and removed in
			// destroyItem, and a view may have only one parent at a time.
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(data.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view as its key, so a view matches only itself.
			return view.equals(object);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// index is the next page to send, so auto-advance goes on from whatever page was last
		// selected, including by a swipe.
		index = (position + 1) % circleList.size();
		for (int i = 0; i < circleList.size(); i++) {
			if (i == position) {
				circleList.get(i).setImageResource(R.drawable.viewpage_check);
			} else {
				circleList.get(i).setImageResource(R.drawable.viewpage_uncheck);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
