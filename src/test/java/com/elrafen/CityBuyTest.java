/*
 * Drives the city-buy list and detail screens against the test server for a logged-in user. It
 * opens CityBuyActivity with each "intentflag" and waits until each tab's list holds the expected
 * activity ids, comparing comma strings built by ids and range. It then opens
 * CityBuyDetailActivity through open, which keeps one controller in the shared detail field, and
 * triggers draws with shake. shake fires synthetic accelerometer readings and advances the main
 * looper until the expected result dialog appears. Every test calls logIn first, so the session
 * preferences hold a fresh server user.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrafen.activity.CityBuyActivity;
import com.elrafen.activity.CityBuyDetailActivity;
import com.elrafen.adapter.CityBuyAdapter;
import com.elrafen.entity.CityBuyData;
import com.obnorel.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CityBuyTest extends AppTest {
	/**
	 * LISTS and TABS are indexed by tab number in the same order as the flags in
	 * eachTabFromEachFlagThenSwitching: 0 now, 1 future, 2 before.
	 */
	private static final int[] LISTS = {R.id.citybuy_now_list, R.id.citybuy_future_list, R.id.citybuy_before_list};
	private static final int[] TABS = {R.id.citybuy_now_rb, R.id.citybuy_future_rb, R.id.citybuy_before_rb};
	/**
	 * Controller of the detail screen opened last, or null when none is open; open tears it down
	 * before building the next one.
	 */
	private ActivityController<CityBuyDetailActivity> detail;

	/** The activity ids of a list's rows, e.g. "201,202". */
	private static String ids(CityBuyActivity a, int tab) {
		ListView list = a.findViewById(LISTS[tab]);
		// Before the list is inflated or filled this returns "", so waitFor keeps polling instead
		// of failing on a null.
		if (list == null || list.getAdapter() == null) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		// ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
		// views, so the CityBuyAdapter is reached through getWrappedAdapter.
		for (CityBuyData d : ((CityBuyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList()) {
			// A comma goes before every id but the first, so rows 201 and 202 give "201,202".
			s.append(s.length() == 0 ? "" : ",").append(d.activityId);
		}
		return s.toString();
	}

	/**
	 * Builds the same format as ids for an inclusive run, e.g. range(201, 203) is "201,202,203";
	 * from greater than to gives "".
	 */
	private static String range(int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i <= to; i++) {
			s.append(i == from ? "" : ",").append(i);
		}
		return s.toString();
	}

	@Test
	public void eachTabFromEachFlagThenSwitching() throws Exception {
		logIn();
		String[] flags = {"now", "future", "before"};
		// Expected first page per tab, eight ids each: 201 to 208, 211 to 218 and 220 to 227.
		String[] pages = {range(201, 208), range(211, 218), range(220, 227)};
		for (int i = 0; i < 3; i++) {
			CityBuyActivity a = start(CityBuyActivity.class, new Intent().putExtra("intentflag", flags[i]));
			// Effectively final copy of i for the lambda below.
			int tab = i;
			waitFor(() -> ids(a, tab).equals(pages[tab]));
			assertEquals(TABS[i], ((RadioGroup) a.findViewById(R.id.citybuy_radiogroup)).getCheckedRadioButtonId());
			assertEquals(i, ((ViewPager) a.findViewById(R.id.citybuy_myPager)).getCurrentItem());
			// Wraps round, so the before tab (2) moves on to the now tab (0).
			int next = (i + 1) % 3;
			((ViewPager) a.findViewById(R.id.citybuy_myPager)).setCurrentItem(next);
			waitFor(() -> ids(a, next).equals(pages[next]));
			assertEquals(TABS[next], ((RadioGroup) a.findViewById(R.id.citybuy_radiogroup)).getCheckedRadioButtonId());
		}
	}

	@Test
	public void nowTabLoadsMoreAndRowsOpenTheDetailOrToast() throws Exception {
		logIn();
		CityBuyActivity a = start(CityBuyActivity.class, new Intent().putExtra("intentflag", "now"));
		ListView list = a.findViewById(R.id.citybuy_now_list);
		// Also waits for the loading dialog to close before the footer button is clicked.
		waitFor(() -> ids(a, 0).equals(range(201, 208)) && !ShadowDialog.getLatestDialog().isShowing());
		// The load-more control sits inside the list; one click should append 209 and 210.
		list.findViewById(R.id.load_more).performClick();
		waitFor(() -> ids(a, 0).equals(range(201, 210)));

		// Position 1 opens activity 201 below, so positions are offset by one and position 6 is
		// the row for 206, which must only toast and start nothing.
		list.performItemClick(null, 6, 0);
		assertEquals("您的豆豆数不足！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CityBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("activityId"));
	}

	/** Opens the detail of an activity with an accelerometer, once its data has arrived. */
	private CityBuyDetailActivity open(String id) {
		// The previous detail screen goes through pause, stop and destroy first, so at most one
		// detail screen stays alive across calls.
		if (detail != null) {
			detail.pause().stop().destroy();
		}
		// Registers the two shake sounds and an accelerometer again for the new screen.
		shakeablePhone();
		detail = Robolectric.buildActivity(CityBuyDetailActivity.class, new Intent().putExtra("activityId", id)
				.putExtra("activityName", "奖品" + id).putExtra("smallimage", "goods1.png")).setup();
		// The loading dialog closing marks the detail data as arrived.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return detail.get();
	}

	/** Shakes the phone, then lets the 1.5 s result delay pass until a dialog with this button shows, and returns it. */
	private Dialog shake(int button) {
		shakePhone();
		waitFor(() -> {
			// Each poll moves the looper clock 100 ms, so the 1.5 s delay passes after about
			// fifteen polls, well within waitFor's limit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(button) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void shakeDrawsPrizeNoPrizeThenNoShake() throws Exception {
		logIn();
		CityBuyDetailActivity a = open("201");
		// The prize dialog shows the activityName extra passed by open.
		assertEquals("奖品201", text(shake(R.id.cityshakeprize_ok_alert), R.id.cityshakeprize_goodinfo_alert));
		waitFor(() -> ((TextView) a.findViewById(R.id.citybuydetail_beanNum_text)).getText().toString().equals("90"));

		open("202");
		// On 202 three shakes in a row give the no-prize dialog, each showing -10 beans; the
		// fourth is expected to give the no-shake dialog.
		for (int i = 0; i < 3; i++) {
			Dialog d = shake(R.id.cityshakenoprize_ok_alert);
			assertEquals("-10", text(d, R.id.cityshakenoprize_bean_alert));
			d.findViewById(R.id.cityshakenoprize_ok_alert).performClick();
		}
		shake(R.id.noshake_ok_alert);
	}

	@Test
	public void shakeWithoutGoodsOrBeans() throws Exception {
		logIn();
		// Activity 203 leads to the no-goods dialog, 206 to the no-beans dialog.
		open("203");
		shake(R.id.nogoods_ok_alert);
		open("206");
		shake(R.id.nobean_ok_alert);
	}

	@Test
	public void shakeBeforeTheDetailIsLoadedSendsNothing() throws Exception {
		logIn();
		open("299");
		Dialog loading = ShadowDialog.getLatestDialog();
		shakePhone();
		// No new dialog appears and the loading dialog is not shown again, so the shake sent no
		// request.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertFalse(loading.isShowing());
	}

	@Test
	public void shakeAfterANetworkErrorDrawsAgain() throws Exception {
		logIn();
		open("202");
		Dialog loading = ShadowDialog.getLatestDialog();
		// The shake while the server is down must close the loading dialog and toast the network
		// error.
		withServerDown(() -> {
			shakePhone();
			waitFor(() -> !loading.isShowing());
			assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		});
		// Lets the 1.5 s delay from the failed shake run out before shaking again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shakePhone();
		// The loading dialog shows at once, so the second shake sends a new request.
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void leavingBeforeTheResultShowsNoDialog() throws Exception {
		logIn();
		CityBuyDetailActivity a = open("202");
		Dialog loading = ShadowDialog.getLatestDialog();
		shakePhone();
		waitFor(() -> !loading.isShowing());
		// The screen is finished and destroyed before the 1.5 s result delay ends; detail is set
		// to null so a later open does not destroy it a second time.
		a.finish();
		detail.pause().stop().destroy();
		detail = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The latest dialog is still the loading one, so no result dialog opened after the screen
		// was gone.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareFromTheDetail() throws Exception {
		logIn();
		CityBuyDetailActivity a = open("204");
		// One-element array so the anonymous listener can hand the shared entity back.
		SocializeEntity[] shared = new SocializeEntity[1];
		UMServiceFactory.getUMSocialService("com.umeng.share.coo", RequestType.SOCIAL).registerListener(new SocializeListeners.SnsPostListener() {
			public void onStart() {
			}

			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				shared[0] = entity;
			}
		});
		a.findViewById(R.id.citybuydeatil_share_bt).performClick();
		// Picks the first item of the share choice dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		assertEquals("河北电视台分享", shared[0].getShareContent());
	}
}
