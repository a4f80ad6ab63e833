/*
 * Drives the app's push client inside Robolectric and checks what it broadcasts, stores and posts.
 * Each test first starts HomeActivity, checks that it asked for PushService, and creates that
 * service by hand with the same intent. It then feeds messages or answers through PushClient.
 * Results are read back from three places: broadcasts on an action named after the manifest's
 * appkey meta-data, the push library's Preferences, and the one notification whose custom layout
 * carries the title and content.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrafen.activity.HomeActivity;
import com.elrafen.activity.LoginActivity;
import com.elrafen.activity.SettingActivity;
import com.obnorel.R;
import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Preferences;
import com.syvodor.push.tool.PushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.List;

public class PushTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** HomeActivity connects; the started PushService is created as the system would. */
	private void connect() {
		start(HomeActivity.class, null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so creating it here is what runs its
		// onCreate.
		Robolectric.buildService(PushService.class, started).create();
	}

	/** The value of the last result broadcast with the given key on the appkey's action. */
	private Object result(String key) throws Exception {
		// The action name depends on the appkey entry in the manifest's meta-data, so the test
		// follows whatever key the app ships.
		String action = "com.zypush.android.intent.message."
				+ app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appkey");
		Object value = null;
		// Every matching broadcast overwrites value, so when a key was broadcast more than once
		// the latest one wins.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction()) && key.equals(i.getStringExtra("key"))) {
				value = i.getExtras().get("value");
			}
		}
		return value;
	}

	/** Title and content of the only notification, read from its applied custom view. */
	private Notification posted(String title, String content) {
		// Work posted to the main looper is run first, so notifications queued by the push
		// handling are in place before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals(R.layout.push_notification, n.contentView.getLayoutId());
		// The RemoteViews are inflated into a real view so that the texts set on it can be read
		// back.
		View v = n.contentView.apply(app, null);
		assertEquals(title, ((TextView) v.findViewById(R.id.myNotification_imageView_title)).getText().toString());
		assertEquals(content, ((TextView) v.findViewById(R.id.myNotification_imageView_content)).getText().toString());
		return n;
	}

	@Test
	public void homeConnectsAndLoginIsBroadcast() throws Exception {
		connect();
		assertEquals(1, result("MESSAGE_KEY_LOGIN"));
	}

	@Test
	public void loginBindsAliasAndLogoutClearsIt() throws Exception {
		connect();
		String phone = newPhone();
		String userId = newUser(phone, "secret1").getString("userId");
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_phone_ed)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_ed)).setText("secret1");
		login.findViewById(R.id.login_login_bt).performClick();
		waitFor(login::isFinishing);
		// A result of 1 under MESSAGE_KEY_SETALIAS shows the alias was bound after the login, and
		// the stored alias must equal the new user's id.
		assertEquals(1, result("MESSAGE_KEY_SETALIAS"));
		assertEquals(userId, Preferences.getString(app, Consts.SET_ALIAS_NAME));

		start(SettingActivity.class, null).findViewById(R.id.setting_login_bt).performClick();
		// The logout confirm button lives in the dialog's window, and the assertion below checks
		// that confirming it removes the stored alias.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.logout_ok_alert).performClick();
		assertNull(Preferences.getString(app, Consts.SET_ALIAS_NAME));
	}

	@Test
	public void pushedNotificationShowsTitleAndContentWithHomeIcon() {
		connect();
		// Message type 1 carries title, content and ext, and its notification must use the
		// launcher icon.
		PushClient.push(1, "{\"title\":\"T\",\"content\":\"C\",\"ext\":\"\"}");
		assertEquals(R.drawable.ic_launcher, posted("T", "C").icon);
	}

	@Test
	public void pushedUrlNotificationShowsItsTime() {
		connect();
		// Type 4 carries a downResult URL. Its notification must also fill the time field with a
		// value such as "09:05": two digits, a colon and two digits.
		PushClient.push(4, "{\"title\":\"T\",\"content\":\"C\",\"icon\":\"\",\"remindMode\":1,\"respondType\":1,"
				+ "\"mainShow\":\"1\",\"theme\":\"\",\"downResult\":\"http://example.com/\"}");
		View v = posted("T", "C").contentView.apply(app, null);
		String time = ((TextView) v.findViewById(R.id.myNotification_imageView_time)).getText().toString();
		assertTrue("time: " + time, time.matches("\\d\\d:\\d\\d"));
	}

	/** What another app's push service leaves in the shared data file. */
	private void companionData() throws Exception {
		// Writes a package name into the app's private file serviceData.temp, the file that is
		// read as another app's push service data.
		try (OutputStream out = app.openFileOutput("serviceData.temp", Context.MODE_PRIVATE)) {
			out.write("com.other".getBytes("UTF-8"));
		}
	}

	@Test
	public void packageListWhileCompanionDataIsKeptMakesThisServiceMain() throws Exception {
		companionData();
		connect(); // the login finds the data, so no role is stored yet
		// The file is written again so the data is there when the package-list answer below is
		// handled.
		companionData();
		// After the "bds" answer carrying "com.other-key1", the service stores ismain as "1" and
		// maps key1 to com.other.
		PushClient.answer("bds", "com.other-key1");
		assertEquals("1", Preferences.getString(app, "ismain"));
		assertEquals("com.other", Preferences.getString(app, "key1"));
	}

	@Test
	public void pushedCustomMessageShowsCustomNotification() {
		connect();
		// A type 3 message is plain text: it becomes the content, and the title is the fixed "消息".
		PushClient.push(3, "text");
		posted("消息", "text");
	}
}
