package com.elrafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elrafen.common.utils.SharePreUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("elrafen.host", "127.0.0.1:" + server.getPort());
		}
		// the app keeps its preferences object in a static; each test has a fresh application
		SharePreUtils.sharePreUtils = null;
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
		for (String key : new String[] {"phone", "password", "userId", "username", "age", "sex"}) {
			prefs.saveParam(key, user.getString(key));
		}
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
