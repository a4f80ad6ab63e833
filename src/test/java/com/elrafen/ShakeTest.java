/*
 * Robolectric tests of the shake screen that drive ShakeActivity through AppTest's helpers (logIn,
 * shakeablePhone, shakePhone, waitFor, post, server). They fix the server's random draw to force
 * the prize or the no-prize result, then read the dialog that shows after the loading dialog
 * closes and the 1.5 s pause passes. The shake helper shakes, waits for the loading dialog to
 * close, then moves the main looper on 1.5 s and takes the newest dialog. The second test checks
 * that leaving inside that pause leaves the loading dialog as the latest one.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.elrafen.activity.ShakeActivity;
import com.elrafen.common.utils.SharePreUtils;
import com.obnorel.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;

public class ShakeTest extends AppTest {
	@Test
	public void shakeShowsPrizeNoPrizeAndNoShakeDialogsAndSavesBeans() throws Exception {
		JSONObject user = logIn();
		shakeablePhone();
		Robolectric.buildActivity(ShakeActivity.class).setup();
		try {
			// The test expects a draw of 0.0 from nextDouble to give a prize and a draw of 0.99
			// (below) to give no prize.
			server.setRandom(new Random() {
				public double nextDouble() {
					return 0.0;
				}
			});
			// The second shake comes straight after the first, before any reply has arrived.
			Dialog prize = shake(true);
			assertEquals("5", ((TextView) prize.findViewById(R.id.prize_beanNum)).getText().toString());
			// The balance is checked in two places: in the app's "elrafen.cache" preferences under
			// "beans", polled with waitFor, and in the server's user record under "bean".
			waitFor(() -> "105".equals(SharePreUtils.getIntsance(RuntimeEnvironment.getApplication(), "elrafen.cache").getParam("beans")));
			assertEquals("105", server.findUser(user.getString("phone")).getString("bean"));
			// Back must leave the prize dialog open, so its OK button is used to close it before
			// the next shake.
			prize.onBackPressed();
			assertTrue(prize.isShowing());
			prize.findViewById(R.id.prize_ok_alert).performClick();

			server.setRandom(new Random() {
				public double nextDouble() {
					return 0.99;
				}
			});
			Dialog none = shake(false);
			assertNotNull(none.findViewById(R.id.noprize_ok_alert));
			none.findViewById(R.id.noprize_ok_alert).performClick();

			// The award endpoint is called directly for the same userId, and the next shake is
			// then expected to give the noshake dialog instead of a prize or no-prize one.
			post("ImplShakegetAward.do", new JSONObject().put("userId", user.getString("userId")));
			assertNotNull(shake(false).findViewById(R.id.noshake_ok_alert));
		} finally {
			// Runs in finally so that a fixed draw does not outlast this test, even when an
			// assertion fails.
			server.setRandom(new Random());
		}
	}

	/**
	 * The activity is finished and destroyed after the loading dialog closes but inside the 1.5 s
	 * pause. After idling past the pause, the newest dialog must still be the loading one, so no
	 * result dialog was shown for the destroyed activity.
	 */
	@Test
	public void leavingBeforeTheResultShowsNoDialog() throws Exception {
		logIn();
		shakeablePhone();
		ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class).setup();
		shakePhone();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		shake.get().finish();
		shake.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	/** A shake (a second one right after it too when twice), the reply and the 1.5 s pause before the result dialog. */
	private Dialog shake(boolean twice) {
		for (int i = 0; i < (twice ? 2 : 1); i++) {
			shakePhone();
		}
		// The loading dialog is taken right after shaking, so its closing marks the reply's
		// arrival for waitFor.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		// idleFor advances Robolectric's main-looper clock, which runs the delayed step that shows
		// the result dialog; without it the latest dialog would stay the loading one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return ShadowDialog.getLatestDialog();
	}
}
