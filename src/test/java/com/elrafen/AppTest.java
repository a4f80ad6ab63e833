package com.elrafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.SharePreUtils;
import com.obnorel.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests: one server stand-in per JVM on a free port of 127.0.0.1, the app pointed at it
 * through the elrafen.host setting before Constant is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;
	private static int phones;
	/** Sensor time in ms, rising across tests. */
	private static long sensorMillis;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("elrafen.host", "127.0.0.1:" + server.getPort());
		}
		// the app keeps its preferences object in a static; each test has a fresh application
		SharePreUtils.sharePreUtils = null;
	}

	/** Runs the steps while the server stand-in is down, as when the network fails; then a new one serves on the same port. */
	protected static void withServerDown(Runnable steps) {
		int port = server.getPort();
		server.stop();
		try {
			steps.run();
		} finally {
			server = StubServer.start(port);
		}
	}

	/** Runs the main looper until the condition holds: replies come back from HttpTask's threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int tries = 0; ; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", tries < 500);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The phone that the shake screens need: an accelerometer and their two sounds. */
	protected static void shakeablePhone() {
		for (int raw : new int[] {R.raw.shake1, R.raw.shake2}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.elrafen/" + raw), new ShadowMediaPlayer.MediaInfo(50, 0));
		}
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** One shake: a still reading long after the last one, then a jump 100 ms later. */
	protected static void shakePhone() {
		SensorManager sensors = sensors();
		for (float x : new float[] {0, 40}) {
			sensorMillis += x == 0 ? 10000 : 100;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 0})
					.setTimestamp(sensorMillis * 1000000).build());
		}
	}

	private static SensorManager sensors() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	/** A phone number that no user has yet. */
	protected static String newPhone() {
		return String.format("1380000%04d", ++phones);
	}

	/** Registers a user on the server directly (test set-up, not a job of the app). */
	protected static JSONObject newUser(String phone, String password) throws Exception {
		JSONObject body = new JSONObject().put("phone", phone).put("password", password).put("username", "测试" + phone.substring(7))
				.put("age", "30").put("sex", "0").put("equipment", "android");
		return new JSONObject(post("ImplUserInfosave.do", body)).getJSONObject("data");
	}

	/** A new user logged in as LoginActivity leaves the session. */
	protected static JSONObject logIn() throws Exception {
		JSONObject user = newUser(newPhone(), "secret1");
		SharePreUtils prefs = SharePreUtils.getIntsance(RuntimeEnvironment.getApplication(), "elrafen.cache");
		for (String key : new String[] {"phone", "userId", "username", "age", "sex"}) {
			prefs.saveParam(key, user.getString(key));
		}
		prefs.saveParam("password", AppUtils.passwordHash(user.getString("phone"), "secret1"));
		prefs.saveParam("beans", user.getString("bean"));
		return user;
	}

	protected static String post(String method, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}
}
