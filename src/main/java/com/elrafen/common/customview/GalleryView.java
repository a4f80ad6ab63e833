/*
 * A Gallery that lets callers add an extra transformation, such as a scale, to the selected child.
 * The extra transformation is composed on top of the one Gallery applies itself.
 */
package com.elrafen.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 选刮刮卡的Gallery：选中的卡片叠加trans的变换（由选中监听设置，用来放大）
 */
public class GalleryView extends Gallery {

	/** 是否对选中的卡片做变换 */
	public boolean flag = true;
	/** 选中卡片的变换 */
	public Transformation trans = new Transformation();

	public GalleryView(Context context) {
		super(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery自己给未选中的卡片设置透明度
		super.getChildStaticTransformation(child, t);
		// flag turns the extra transformation off without clearing trans. Returning true means the
		// resulting transformation is always applied.
		if (flag && child == getSelectedView()) {
			t.compose(trans);
		}
		return true;
	}
}
