/*
 * Watches the accelerometer from the moment it is built and reports a shake when successive
 * readings change fast enough. Readings that arrive less than 70 ms after the last kept one are
 * dropped. Each kept reading is compared with the previous one and then becomes the new baseline.
 * stop must be called to unregister, since the constructor registers at once.
 */
package com.elrafen.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听:加速度传感器两次读数的变化速度超过阈值时回调
 */
public class ShakeListener implements SensorEventListener {
	/** 速度阈值 */
	private static final int SPEED_SHRESHOLD = 3000;
	/** 两次检测的最小时间间隔(毫秒) */
	private static final int UPTATE_INTERVAL_TIME = 70;
	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	/** 上次读数时间(毫秒),-1表示还没有读数 */
	private long lastUpdateTime = -1;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 没有加速度传感器时不注册,也就不会触发
		if (sensor != null) {
			// Registration happens in the constructor, so readings start arriving as soon as the
			// object exists.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor timestamps are in nanoseconds, so dividing by a million gives milliseconds.
		long time = event.timestamp / 1000000;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (lastUpdateTime >= 0) {
			long interval = time - lastUpdateTime;
			if (interval < UPTATE_INTERVAL_TIME) {
				return;
			}
			float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
			// Computes the change in acceleration per millisecond, scaled by 10000. A change of 30
			// over 100 ms gives 3000 and just reaches the threshold, while a change of 3 over 100
			// ms gives only 300.
			double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
			if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
		lastUpdateTime = time;
		lastX = x;
		lastY = y;
		lastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
