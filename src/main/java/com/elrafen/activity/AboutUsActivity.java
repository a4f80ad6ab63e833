/*
 * Shows a static about screen: it registers through the base activity and inflates its layout,
 * with no further logic.
 */
package com.elrafen.activity;

import android.os.Bundle;

import com.obnorel.R;
import com.elrafen.common.utils.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
	}
}
