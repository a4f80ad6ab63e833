/*
 * Supplies a Gallery with a fixed row of identical card images, each with a fading mirror image
 * beneath it. createReflectedImages draws one bitmap from the card drawable and shares it among
 * all the image views, and the adapter methods then hand those views out by position. It must run
 * before the adapter is attached, because until then every slot in mImages is null.
 */
package com.elrafen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obnorel.R;

/**
 * 刮刮卡详情里供选择的一排卡片，每张卡片下面带倒影
 */
public class GalleryImageAdapter extends BaseAdapter {

	private static final int CARD_COUNT = 5;

	private Context context;
	private ImageView[] mImages = new ImageView[CARD_COUNT];

	public GalleryImageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 生成带倒影的卡片图片，setAdapter之前调用
	 */
	public void createReflectedImages() {
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and converted to pixels: at density 2.0 the card is 240 by 320 px
		// and the reflection is 160 px tall.
		int width = (int) (120 * density);
		int height = (int) (160 * density);
		int reflectionHeight = height / 2;

		// 卡片原图
		Drawable card = context.getResources().getDrawable(R.drawable.card_default);
		Bitmap original = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		card.setBounds(0, 0, width, height);
		card.draw(new Canvas(original));

		// 下半部分上下翻转作为倒影
		Matrix matrix = new Matrix();
		// A vertical scale of -1 mirrors the cropped lower half, so the card's bottom edge meets
		// the top of the reflection.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight,
				width, reflectionHeight, matrix, false);

		Bitmap withReflection = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(withReflection);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);

		// 倒影由浅到透明
		Paint paint = new Paint();
		// The gradient runs from partial alpha to zero over the reflection's height. Under DST_IN
		// only the paint's alpha counts, so the reflection fades to fully transparent at the
		// bottom.
		paint.setShader(new LinearGradient(0, height, 0, height + reflectionHeight,
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, height + reflectionHeight, paint);

		// Every view shares the one composed bitmap, and its layout params give it the full
		// card-plus-reflection height.
		for (int i = 0; i < CARD_COUNT; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(withReflection);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height + reflectionHeight));
			mImages[i] = imageView;
		}
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each position already has its own prebuilt view.
		return mImages[position];
	}
}
