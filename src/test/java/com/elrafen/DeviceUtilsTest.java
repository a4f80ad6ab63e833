/*
 * Tests the utility classes under Robolectric without the test server. ShakeListener is fed
 * synthetic accelerometer readings, and FetchImageUtils gets a fake camera result.
 * MyCountDownTimer runs by advancing the main looper clock, and SharePreUtils is checked for its
 * login rule and its separate preference files. Each test records callbacks in the calls list and
 * compares the list with the expected order.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.elrafen.common.utils.FetchImageUtils;
import com.elrafen.common.utils.MyCountDownTimer;
import com.elrafen.common.utils.ShakeListener;
import com.elrafen.common.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shake detection, the camera result, the count-down timer, the login check and the preference files. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Callback log in call order; JUnit makes a new instance for each test, so it starts empty
	 * each time.
	 */
	private final List<String> calls = new ArrayList<>();

	@Test
	public void shakeFiresOnAStrongMoveOnly() {
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ShakeListener shake = new ShakeListener(app);
		shake.setOnShakeListener(() -> calls.add("shake"));
		// Readings 0 and 1 are near rest, reading 2 jumps 40 on x 100 ms later and reading 3
		// returns to rest 50 ms after that; only reading 2 may fire.
		float[][] values = {{0, 0, 9.8f}, {0.5f, 0.5f, 9.8f}, {40, 0, 9.8f}, {0, 0, 9.8f}};
		long[] ms = {1000, 1100, 1200, 1250};
		for (int i = 0; i < ms.length; i++) {
			// Timestamps are in nanoseconds, so each ms value is multiplied by 1000000.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values[i]).setTimestamp(ms[i] * 1000000).build());
			assertEquals("reading " + i, i < 2 ? 0 : 1, calls.size());
		}
		shake.stop();
		// stop must unregister the listener from the sensor manager.
		assertFalse(sensors.hasListener(shake));
	}

	@Test
	public void noAccelerometerMeansNoListenerAndNoThrow() {
		// No accelerometer is added in this test, so the constructor registers nothing and stop
		// must still not throw.
		ShakeListener shake = new ShakeListener(app);
		assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(shake));
		shake.stop();
	}

	@Test
	public void cameraResultIsScaledAndCancelFails() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FetchImageUtils fetch = new FetchImageUtils(activity);
		List<Bitmap> got = new ArrayList<>();
		FetchImageUtils.OnPickFinishedCallback cb = new FetchImageUtils.OnPickFinishedCallback() {
			@Override
			public void onPickSuccessed(Bitmap bitmap) {
				got.add(bitmap);
			}

			@Override
			public void onPickFailed() {
				calls.add("failed");
			}
		};
		fetch.doTakePhoto(cb, 40, 30);
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// A 200 by 100 camera bitmap must come back as exactly the 40 by 30 asked for.
		fetch.onActivityResult(asked.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(1, got.size());
		assertEquals(40, got.get(0).getWidth());
		assertEquals(30, got.get(0).getHeight());
		assertTrue(calls.isEmpty());

		fetch.doTakePhoto(cb, 40, 30);
		// A cancelled result calls onPickFailed and delivers no bitmap.
		fetch.onActivityResult(3021, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("failed"), calls);
		assertEquals(1, got.size());
	}

	@Test
	public void countDownTicksEachIntervalThenFinishesAndStopsOnCancel() {
		// With 3000 ms total and a 1000 ms interval the timer ticks at 2000 left (tick 1) and 1000
		// left (tick 2), then finishes at 3000 ms with no tick at 0.
		MyCountDownTimer timer = timer(3000).start();
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		assertEquals(List.of("tick 2000 1", "tick 1000 2", "finish"), calls);

		calls.clear();
		// With 1500 ms total, nothing is recorded in the first 1499 ms although one interval
		// passes; finish comes exactly at 1500 ms.
		timer(1500).start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		assertTrue(calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(List.of("finish"), calls);

		calls.clear();
		timer = timer(5000).start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Cancelled after its first tick, the timer must neither tick again nor finish.
		timer.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(List.of("tick 4000 1"), calls);
	}

	/**
	 * Timer with a 1000 ms interval that logs each tick as "tick <left> <count>" and the end as
	 * "finish"; pause ticks are ignored.
	 */
	private MyCountDownTimer timer(long total) {
		return new MyCountDownTimer(total, 1000) {
			@Override
			public void onTick(long left, int ticks) {
				calls.add("tick " + left + " " + ticks);
			}

			@Override
			public void onPauseTick(int i) {
			}

			@Override
			public void onFinish() {
				calls.add("finish");
			}
		};
	}

	@Test
	public void loginNeedsUserIdPhoneOrPassword() {
		// Clears the static instance so preferences belong to this test's application.
		SharePreUtils.sharePreUtils = null;
		SharePreUtils prefs = SharePreUtils.getIntsance(app, "elrafen.cache");
		assertFalse(prefs.isLogin());
		prefs.saveParam("username", "someone");
		assertFalse(prefs.isLogin());
		// Any one of userId, phone or password alone counts as logged in, and clearUserInfo must
		// remove it; username alone does not count.
		for (String key : new String[] {"userId", "phone", "password"}) {
			prefs.saveParam(key, "1");
			assertTrue(key, prefs.isLogin());
			prefs.clearUserInfo();
			assertFalse(key, prefs.isLogin());
		}
	}

	@Test
	public void eachFileNameReadsAndWritesItsOwnFile() {
		SharePreUtils.sharePreUtils = null;
		SharePreUtils.getIntsance(app, "elrafen.cache").saveParam("phone", "1");
		SharePreUtils.getIntsance(app, "other").saveParam("phone", "2");
		assertEquals("1", SharePreUtils.getIntsance(app, "elrafen.cache").getParam("phone"));
		// The second file is read straight through SharedPreferences, showing that a new name
		// writes its own file and does not reuse the cached instance.
		assertEquals("2", app.getSharedPreferences("other", Context.MODE_PRIVATE).getString("phone", ""));
	}
}
