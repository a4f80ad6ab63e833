/*
 * Counts down in fixed steps using Handler messages on the thread that created it. start schedules
 * the first MSG_RUN one interval ahead, and each MSG_RUN subtracts an interval, calls onTick and
 * reschedules itself. pause swaps that chain for a repeating MSG_PAUSE that counts paused
 * intervals, resume swaps back, cancel removes both, and seek rewrites the remaining time.
 */
package com.elrafen.common.utils;

import android.os.Handler;
import android.os.Message;

/**
 * -播放时间控制器
 *
 */
public abstract class MyCountDownTimer {

	private final long mCountdownInterval;// 计时器间隔
	private long mPausedownTime;// 暂停时记时
	private long mTotalTime;// 总时长
	private long mRemainTime;// 剩余时间

	/**
	 * @param millisInFuture 计时总时长millisInFuture，
	 * @param countDownInterval 与周期countDownInterval 
	 */
	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		mTotalTime = millisInFuture;
		mCountdownInterval = countDownInterval;
		mRemainTime = millisInFuture;
	}

	public abstract void onTick(long millisUntilFinished,int percent);

	public abstract void onPauseTick(int i);

	public abstract void onFinish();

	private static final int MSG_RUN = 1;// 运行
	private static final int MSG_PAUSE = 2;// 暂停

	/**
	 * Handler() binds to the constructing thread's Looper, so the timer must be built on a thread
	 * that has one.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (MyCountDownTimer.this) {
				if (msg.what == MSG_RUN) {
					// 剩余的毫秒数
					mRemainTime -= mCountdownInterval;
					if (mRemainTime <= 0) {
						onFinish();
					} else if (mRemainTime < mCountdownInterval) {
						sendMessageDelayed(obtainMessage(MSG_RUN), mRemainTime);
					} else {
						// The second argument counts elapsed whole intervals, 1 then 2 in that
						// example, not a percentage.
						onTick(mRemainTime, new Long((mTotalTime - mRemainTime) / mCountdownInterval).intValue());
						sendMessageDelayed(obtainMessage(MSG_RUN), mCountdownInterval);
					}
				}else if (msg.what == MSG_PAUSE) {
					mPausedownTime += mCountdownInterval;
					onPauseTick(new Long((mPausedownTime) / mCountdownInterval).intValue());

					sendMessageDelayed(obtainMessage(MSG_PAUSE), mCountdownInterval);
				}
			}
		}
	};
	
	/**
	 * 按百分比跳转，重新计算剩余时间
	 **/
	public final void seek(int percent) {
		synchronized (this) {
			// Example: total 60000 and percent 25 give 45000, which the next MSG_RUN reduces by
			// one interval before reporting.
			mRemainTime = ((100-percent) * mTotalTime)/100;
		}
	}

	// 取消
	public final void cancel() {
		mHandler.removeMessages(MSG_RUN);
		mHandler.removeMessages(MSG_PAUSE);
	}

	// 继续
	public final void resume() {
		mHandler.removeMessages(MSG_PAUSE);
		// Placed at the front, the run step fires at once and subtracts an interval immediately.
		mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_RUN));
	}

	// 暂停
	public final void pause() {
		mHandler.removeMessages(MSG_RUN);
		mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_PAUSE));
	}

	// 重置
	public final void setPauseZer() {
		mPausedownTime = 0;
	}

	// 开始
	public synchronized final MyCountDownTimer start() {
		AppUtils.log("mTotalTime--" + mTotalTime);
		mRemainTime = mTotalTime;
		if (mRemainTime <= 0) {
			onFinish();
		} else {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RUN), mCountdownInterval);
		}
		return this;
	}

}
