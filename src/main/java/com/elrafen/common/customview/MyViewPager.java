/*
 * Adds no behaviour to ViewPager: both constructors pass straight through, so it behaves as the
 * stock pager in layouts and code.
 */
package com.elrafen.common.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 同城抢购三个列表页的ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
