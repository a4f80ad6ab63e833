/*
 * Checks the settings screen. It checks which screen each button opens for a guest and after
 * login, that confirming logout clears the cached session, and that the version check either
 * offers an update or reports the newest version. When the server is down, accepting the offer
 * must close the download progress and show "下载失败". opened reports the class of the next started
 * activity, or null when a tap starts none.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;

import com.elrafen.activity.AboutUsActivity;
import com.elrafen.activity.LoginActivity;
import com.elrafen.activity.SettingActivity;
import com.elrafen.activity.UserInfoActivity;
import com.elrafen.common.utils.SharePreUtils;
import com.obnorel.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aboutUsUserInfoGateAndLogin() throws Exception {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		assertEquals(AboutUsActivity.class.getName(), opened(settings, R.id.setting_about_bt));
		// With no login the user-info button starts nothing and instead shows the dialog holding
		// login_ok_alert.
		assertNull(opened(settings, R.id.setting_user_bt));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.login_ok_alert));
		assertEquals("登录", ((Button) settings.findViewById(R.id.setting_login_bt)).getText());
		assertEquals(LoginActivity.class.getName(), opened(settings, R.id.setting_login_bt));
		logIn();
		// The same activity is reused, so after logIn the user-info button now opens
		// UserInfoActivity.
		assertEquals(UserInfoActivity.class.getName(), opened(settings, R.id.setting_user_bt));
	}

	@Test
	public void logoutClearsSession() throws Exception {
		logIn();
		SettingActivity settings = start(SettingActivity.class, new Intent());
		Button login = settings.findViewById(R.id.setting_login_bt);
		assertEquals("注销", login.getText());
		login.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_ok_alert).performClick();
		// Confirming the logout dialog clears the login in the elrafen.cache preferences and
		// resets the button text.
		assertFalse(SharePreUtils.getIntsance(app, "elrafen.cache").isLogin());
		assertEquals("登录", login.getText());
	}

	@Test
	public void versionButtonOffersUpdateOrSaysNewest() throws Exception {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		offerUpdate(settings);
		// The stub.appVersion property is set only around this second check and cleared in
		// finally. With it set, the check must end with the newest-version toast instead of the
		// offer.
		System.setProperty("stub.appVersion", "1");
		try {
			settings.findViewById(R.id.setting_appcheck_bt).performClick();
			waitFor(() -> app.getString(R.string.mine_newest_version).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("stub.appVersion");
		}
	}

	@Test
	public void failedUpdateDownloadClosesItsProgressAndSaysSo() throws Exception {
		AlertDialog offer = offerUpdate(start(SettingActivity.class, new Intent()));
		// The offer is obtained while the server is up, and only its positive button is pressed
		// while the server is down.
		withServerDown(() -> {
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		});
	}

	/** Taps "版本检查" and waits for the update offer. */
	private AlertDialog offerUpdate(SettingActivity settings) {
		String title = app.getString(R.string.mine_check_update);
		settings.findViewById(R.id.setting_appcheck_bt).performClick();
		// String.valueOf turns a missing title into "null", so the wait simply keeps polling until
		// the update dialog appears.
		waitFor(() -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String opened(SettingActivity settings, int button) {
		settings.findViewById(button).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// A tap that starts no activity gives null, which the guest user-info check expects.
		return next == null ? null : next.getComponent().getClassName();
	}
}
