/*
 * Drives the account screens end to end under Robolectric against a local test server: login,
 * registration with a text code, the resend countdown, forgotten and changed passwords, and
 * profile edits. Each test types into fields, clicks buttons and waits for the toast that ends a
 * reply. It then checks both the server's stored user and the local cache. Across the tests the
 * server keeps the plain password, while the cache keeps only AppUtils.passwordHash of it. Camera
 * and dialog steps are simulated by answering the started intent and clicking dialog buttons
 * directly.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import com.elrafen.activity.ForgetActivity;
import com.elrafen.activity.LoginActivity;
import com.elrafen.activity.RegisterActivity;
import com.elrafen.activity.RegisterFinishActivity;
import com.elrafen.activity.UpDataPasswordActivity;
import com.elrafen.activity.UserInfoActivity;
import com.elrafen.activity.VerifyActivity;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.SharePreUtils;
import com.obnorel.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

public class AccountTest extends AppTest {

	/**
	 * Empty fields and a five-character password are both stopped by alert dialogs. A wrong
	 * password leaves the screen open and caches no user id. The right password closes the screen
	 * and caches the id, phone, password digest and a beans count of "100".
	 */
	@Test
	public void loginChecksInputRefusesWrongPasswordThenSavesSession() throws Exception {
		String phone = newPhone();
		JSONObject user = newUser(phone, "secret1");
		LoginActivity a = start(LoginActivity.class, null);
		a.findViewById(R.id.login_login_bt).performClick();
		assertEquals("手机号和密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(a, R.id.login_phone_ed, phone);
		type(a, R.id.login_password_ed, "12345");
		a.findViewById(R.id.login_login_bt).performClick();
		assertEquals("输入的密码必须为6-20 位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No toast has been shown yet: the two input checks answer with dialogs only.
		assertEquals(0, ShadowToast.shownToastCount());

		type(a, R.id.login_password_ed, "secret9");
		assertEquals("请输入正确的手机号或密码", toastAfter(a, R.id.login_login_bt));
		assertFalse(a.isFinishing());
		// An empty string means no user id was cached after the refused login.
		assertEquals("", saved("userId"));

		type(a, R.id.login_password_ed, "secret1");
		assertEquals("登录成功", toastAfter(a, R.id.login_login_bt));
		assertTrue(a.isFinishing());
		assertEquals(user.getString("userId"), saved("userId"));
		assertEquals(phone, saved("phone"));
		assertEquals(AppUtils.passwordHash(phone, "secret1"), saved("password"));
		assertEquals("100", saved("beans"));
	}

	/**
	 * Walks through the login, register, verify and profile screens in turn. The code is read from
	 * the verify screen's own intent, so appending a digit builds a wrong code. Choosing the woman
	 * button stores sex "1". At the end all four screens are finishing, and registering the same
	 * phone again is refused.
	 */
	@Test
	public void registerThroughCodeAndProfileThenSamePhoneIsRefused() throws Exception {
		String phone = newPhone();
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.login_register_bt).performClick();
		RegisterActivity reg = (RegisterActivity) follow(login);
		type(reg, R.id.register_phone_ed, phone);
		type(reg, R.id.register_password_ed, "secret1");
		type(reg, R.id.register_secpassword_ed, "secret1");
		assertEquals("发送验证码成功", toastAfter(reg, R.id.register_next_bt));
		VerifyActivity verify = (VerifyActivity) follow(reg);
		String code = verify.getIntent().getStringExtra("verify");

		type(verify, R.id.verify_verify_ed, code + "0");
		verify.findViewById(R.id.verify_next_bt).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code must not open the next screen.
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.verify_verify_ed, code);
		verify.findViewById(R.id.verify_next_bt).performClick();
		RegisterFinishActivity fin = (RegisterFinishActivity) follow(verify);

		type(fin, R.id.registerfinish_name_ed, "小张");
		type(fin, R.id.registerfinish_age_ed, "28");
		takePhoto(fin, R.id.registerfinish_headimage_imageview);
		pickSex(fin, R.id.registerfinish_sex_text, R.id.sex_woman_alert);
		assertEquals("注册成功", toastAfter(fin, R.id.registerfinish_finish_bt));
		JSONObject user = server.findUser(phone);
		// The server keeps the plain password, while the local cache, checked below, holds its
		// digest.
		assertEquals("secret1", user.getString("password"));
		assertEquals("小张", user.getString("username"));
		assertEquals("28", user.getString("age"));
		assertEquals("1", user.getString("sex"));
		assertServed(user.getString("userimages"));
		assertEquals(user.getString("userId"), saved("userId"));
		assertEquals(AppUtils.passwordHash(phone, "secret1"), saved("password"));
		assertTrue(fin.isFinishing() && verify.isFinishing() && reg.isFinishing() && login.isFinishing());

		reg = start(RegisterActivity.class, null);
		type(reg, R.id.register_phone_ed, phone);
		type(reg, R.id.register_password_ed, "secret1");
		type(reg, R.id.register_secpassword_ed, "secret1");
		assertEquals("该手机号码已经注册过", toastAfter(reg, R.id.register_next_bt));
	}

	/**
	 * Starts the verify screen with code "1" and checks the resend button. After one second it
	 * reads 59 and cannot be clicked; after another 61 seconds it is back and clickable. Pressing
	 * it then fetches a code different from "1" and restarts the countdown at 59.
	 */
	@Test
	public void verifyResendCountsDownSixtySecondsThenSendsNewCode() throws Exception {
		Intent in = new Intent().putExtra("phone", newPhone()).putExtra("password", "secret1").putExtra("verify", "1");
		VerifyActivity a = start(VerifyActivity.class, in);
		Button resend = a.findViewById(R.id.verify_resend_bt);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重发(59)", resend.getText().toString());
		assertFalse(resend.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重发", resend.getText().toString());
		assertTrue(resend.isClickable());
		assertEquals("发送验证码成功", toastAfter(a, R.id.verify_resend_bt));
		assertNotEquals("1", ReflectionHelpers.getField(a, "verifyCode"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重发(59)", resend.getText().toString());
	}

	/**
	 * Refuses a code request for an unregistered phone, then resets the password using the code
	 * held in the activity's verifyCode field. The new password mixes &, =, +, space and %, which
	 * have meaning in URL and form encoding, and the server must store it exactly as typed.
	 */
	@Test
	public void forgetPasswordRefusesUnknownPhoneThenSetsNewPasswordAndLogsIn() throws Exception {
		String phone = newPhone();
		JSONObject user = newUser(phone, "secret1");
		ForgetActivity a = start(ForgetActivity.class, null);
		type(a, R.id.forget_phone_ed, newPhone());
		assertEquals("该手机号码未注册", toastAfter(a, R.id.forget_resend_bt));

		type(a, R.id.forget_phone_ed, phone);
		assertEquals("发送验证码成功", toastAfter(a, R.id.forget_resend_bt));
		type(a, R.id.forget_verify_ed, ReflectionHelpers.getField(a, "verifyCode"));
		type(a, R.id.forget_password_ed, "se&cr=t+2 %");
		type(a, R.id.forget_secpassword_ed, "se&cr=t+2 %");
		assertEquals("密码修改成功", toastAfter(a, R.id.forget_finish_bt));
		assertTrue(a.isFinishing());
		assertEquals("se&cr=t+2 %", server.findUser(phone).getString("password"));
		assertEquals(AppUtils.passwordHash(phone, "se&cr=t+2 %"), saved("password"));
		assertEquals(user.getString("userId"), saved("userId"));
	}

	/**
	 * A wrong old password is refused and leaves the server copy as "secret1". The right one
	 * replaces it with the same special-character password used above and updates the cached
	 * digest.
	 */
	@Test
	public void changePasswordRefusesWrongOldPasswordThenStoresNewOne() throws Exception {
		JSONObject user = logIn();
		UpDataPasswordActivity a = start(UpDataPasswordActivity.class, null);
		type(a, R.id.updatapw_old_ed, "secret9");
		type(a, R.id.updatapw_new_ed, "se&cr=t+2 %");
		type(a, R.id.updatapw_secnew_ed, "se&cr=t+2 %");
		assertEquals("请输入正确的原密码", toastAfter(a, R.id.updatapw_ok_bt));
		assertEquals("secret1", server.findUser(user.getString("phone")).getString("password"));

		type(a, R.id.updatapw_old_ed, "secret1");
		assertEquals("密码修改成功", toastAfter(a, R.id.updatapw_ok_bt));
		assertEquals("se&cr=t+2 %", server.findUser(user.getString("phone")).getString("password"));
		assertEquals(AppUtils.passwordHash(user.getString("phone"), "se&cr=t+2 %"), saved("password"));
	}

	/**
	 * Starts with the logged-in user's name shown, then edits name, age, sex and photo. Each value
	 * is checked on the server and in the cache. The test also checks that the cached image path
	 * matches the server's and can be downloaded, and that the cached password digest is
	 * unchanged.
	 */
	@Test
	public void userInfoEditSendsNameAgeSexAndPhotoAndSavesReply() throws Exception {
		JSONObject user = logIn();
		UserInfoActivity a = start(UserInfoActivity.class, null);
		assertEquals(user.getString("username"), ((EditText) a.findViewById(R.id.userinfo_name_ed)).getText().toString());
		type(a, R.id.userinfo_name_ed, "老李");
		type(a, R.id.userinfo_age_ed, "41");
		pickSex(a, R.id.userinfo_sex_text, R.id.sex_woman_alert);
		takePhoto(a, R.id.userinfo_headimage_imageview);
		assertEquals("修改成功", toastAfter(a, R.id.userinfo_updata_bt));
		JSONObject stored = server.findUser(user.getString("phone"));
		for (String[] kv : new String[][] {{"username", "老李"}, {"age", "41"}, {"sex", "1"}}) {
			assertEquals(kv[1], stored.getString(kv[0]));
			assertEquals(kv[1], saved(kv[0]));
		}
		assertEquals(stored.getString("userimages"), saved("userimages"));
		assertEquals(AppUtils.passwordHash(user.getString("phone"), "secret1"), saved("password"));
		assertServed(saved("userimages"));
	}

	/**
	 * Sets the text directly, leaving the field as a user's typing would, without sending key
	 * events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast with which every reply handler of these screens ends. */
	private static String toastAfter(Activity a, int button) {
		// Counting first means a toast shown earlier is never mistaken for this click's reply.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads a value from the app's "elrafen.cache" preferences through the same helper the app
	 * writes with.
	 */
	private static String saved(String key) {
		return SharePreUtils.getIntsance(RuntimeEnvironment.getApplication(), "elrafen.cache").getParam(key);
	}

	/** The photo dialog's camera button, then the camera's answer. */
	private static void takePhoto(Activity a, int image) {
		a.findViewById(image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's click handling, so the camera intent has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Answers with an 8 by 8 bitmap in the "data" extra, where a camera app returns its
		// thumbnail.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	private static void pickSex(Activity a, int text, int button) {
		a.findViewById(text).performClick();
		// The button is looked up in the latest dialog rather than the activity, because the
		// choice lives in the dialog's own layout.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static void assertServed(String image) throws Exception {
		assertFalse(image.isEmpty());
		// Image paths are relative, so they are checked under /tvapp/ on the test server and must
		// answer 200.
		URL url = new URL("http://127.0.0.1:" + server.getPort() + "/tvapp/" + image);
		assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}
}
