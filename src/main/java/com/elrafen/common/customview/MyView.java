/*
 * A scratch-off view: onDraw paints the text and then a cover bitmap over it, and touch moves
 * erase the cover with a thick round stroke. The area is also split into square cells, and each
 * cell the finger passes through is marked once, so the cleared area can be counted. init must be
 * called with the view's size before any scratching; until then touches are refused and only the
 * text is drawn.
 */
package com.elrafen.common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮奖区：文字上盖一层灰色涂层，手指刮过的地方变透明，刮开一半以上回调一次execute()
 */
public class MyView extends View {

	/** 刮痕宽度 */
	private static final int STROKE = 40;
	/** 统计刮开面积用的格子边长，比刮痕窄，手指经过的格子都已刮开 */
	private static final int CELL = 20;

	private Bitmap mCover;
	private Canvas mCoverCanvas;
	private Paint mClearPaint = new Paint();
	private Paint mTextPaint = new Paint();
	private Path mPath = new Path();
	private String mText = "";
	private CallBack mCallBack;

	/**
	 * Holds one flag per cell, row by row. mClearedCells counts the true entries, so the half
	 * check needs no scan.
	 */
	private boolean[] mCells;
	private int mCols, mClearedCells;
	private float mLastX, mLastY;
	private boolean mDone;

	public MyView(Context context) {
		super(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按宽高生成灰色涂层，重新开始刮
	 */
	public void init(int w, int h) {
		mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCoverCanvas = new Canvas(mCover);
		mCoverCanvas.drawColor(Color.GRAY);

		mClearPaint.setAntiAlias(true);
		mClearPaint.setStyle(Paint.Style.STROKE);
		mClearPaint.setStrokeWidth(STROKE);
		mClearPaint.setStrokeCap(Paint.Cap.ROUND);
		mClearPaint.setStrokeJoin(Paint.Join.ROUND);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.RED);
		// The text size is a third of the height, so a 120 px tall view draws 40 px text.
		mTextPaint.setTextSize(h / 3);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		// Rounded-up division means a partial cell at the right or bottom edge still counts: a 300
		// by 130 view gives 15 columns, 7 rows and 105 cells.
		mCols = (w + CELL - 1) / CELL;
		mCells = new boolean[mCols * ((h + CELL - 1) / CELL)];
		mClearedCells = 0;
		mDone = false;
		mPath.reset();
		invalidate();
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first so the cover sits on top of it. The baseline is moved down by a
		// third of the text size to roughly centre the text vertically.
		canvas.drawText(mText, getWidth() / 2, getHeight() / 2 + mTextPaint.getTextSize() / 3, mTextPaint);
		if (mCover != null) {
			canvas.drawBitmap(mCover, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCover == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each touch starts a fresh path. The whole path so far is stroked again on every
			// move, and this does no harm because clearing a pixel twice leaves it the same.
			mPath.reset();
			mPath.moveTo(x, y);
			markCell(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(x, y);
			mCoverCanvas.drawPath(mPath, mClearPaint);
			// 沿手指移动的线段逐格标记
			int steps = (int) (Math.max(Math.abs(x - mLastX), Math.abs(y - mLastY)) / (CELL / 2)) + 1;
			for (int i = 1; i <= steps; i++) {
				markCell(mLastX + (x - mLastX) * i / steps, mLastY + (y - mLastY) * i / steps);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// 刮开一半以上，只回调一次
			if (!mDone && mClearedCells * 2 >= mCells.length) {
				mDone = true;
				if (mCallBack != null) {
					mCallBack.execute();
				}
			}
			break;
		}
		// Stored after every event so that the next move measures from the previous point.
		mLastX = x;
		mLastY = y;
		return true;
	}

	private void markCell(float x, float y) {
		int col = (int) (x / CELL);
		int index = (int) (y / CELL) * mCols + col;
		// The x and y tests are needed because casting -5 / 20 to int gives 0, which would wrongly
		// mark column 0. col < mCols stops a touch past the right edge from landing in the next
		// row, and the index bound covers touches below the bottom.
		if (x >= 0 && y >= 0 && col < mCols && index < mCells.length && !mCells[index]) {
			mCells[index] = true;
			mClearedCells++;
		}
	}

	public interface CallBack {
		void execute();
	}
}
