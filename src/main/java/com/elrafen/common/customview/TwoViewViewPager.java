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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnorel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动条VIewPager
 */
public class TwoViewViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

	private Context mContext;
	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;

	private List<View> data;
	private List<ImageView> circleList;
	private LinearLayout mLinearLayout;
	private volatile int index;

	private volatile boolean isMove = true;

	/** Pages on every 1.5 s; set by addViewToShow, run while the view is on its window. */
	private Runnable advance;
	/** The thread running advance; null while the view is off its window. */
	private volatile Thread advancer;
	
	/**
	 * The default of 481 selects the larger sizes. height is only read in addViewToShow and
	 * doShow, so setHeight must come before addViewToShow.
	 */
	private int height = 481;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(msg.what);
		};
	};

	public TwoViewViewPager(Context context, AttributeSet attrs) {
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

		// Vertical orientation stacks the pager above the dot row instead of overlaying it.
		setOrientation(LinearLayout.VERTICAL);
		mContext = context;
		mViewPager = new ViewPager(mContext);
		adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		// Only observes touches: DOWN and MOVE pause auto-advance and UP or CANCEL resumes it.
		// Returning false leaves handling to the ViewPager.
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
				return false;
			}
		});
		initLayout();
	}

	private void initLayout() {
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		mLinearLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Call once only. A second call would add mViewPager again, which throws IllegalStateException
	 * because it already has a parent.
	 */
	public void addViewToShow(List<View> data) {
		this.data = data;
		circleList = new ArrayList<ImageView>();
		LinearLayout.LayoutParams ps;
		
		// Dots are 20 px wide at height 480 or less, otherwise 30 px. The first dot starts checked
		// to match page 0.
		if (height <= 480) {
			ps = new LinearLayout.LayoutParams(20, LayoutParams.WRAP_CONTENT);
		} else {
			ps = new LinearLayout.LayoutParams(30, LayoutParams.WRAP_CONTENT);
		}

		for (int i = 0; i < this.data.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			if (i == 0) {
				imageView.setImageResource(R.drawable.viewpage_check2);
			} else {
				imageView.setImageResource(R.drawable.viewpage_uncheck2);
			}
			imageView.setLayoutParams(ps);
			circleList.add(imageView);
			mLinearLayout.addView(imageView);
		}
		adapter.notifyDataSetChanged();
		doShow();
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	private void doShow() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Both children use MATCH_PARENT height, so their share comes from the weights. The pager
		// has weight 1 and the dot row has 6 or 10.
		params.weight = 1;

		LinearLayout.LayoutParams params2;
		if (height <= 480) {
			params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params2.topMargin = 15;
			params2.weight = 6;
		} else {
			params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params2.topMargin = 15;
			params2.weight = 10;
		}
		
		addView(mViewPager, params);
		addView(mLinearLayout, params2);
		// advance to the next page every 1.5 s unless the user is touching the pager, until the
		// view leaves its window
		advance = new Runnable() {
			@Override
			public void run() {
				while (advancer == Thread.currentThread()) {
					try {
						if (isMove) {
							// Sends the current index and then increments it, wrapping after the
							// last page. With 2 pages the sequence is 0, 1, 0.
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
				circleList.get(i).setImageResource(R.drawable.viewpage_check2);
			} else {
				circleList.get(i).setImageResource(R.drawable.viewpage_uncheck2);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
