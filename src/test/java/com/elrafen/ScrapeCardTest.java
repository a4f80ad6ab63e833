/*
 * Checks the scratch-card list and its detail screen against the local test server. The list tests
 * wait for the first ten cards, the rotating announcement and load-more. They also check that a
 * card whose cost is above the user's beans is refused, and that leaving the list ends the
 * announcement thread. The detail tests fix the server's draw by replacing its Random, open a
 * card, tap the gallery and drag across the popup's cover until the draw is revealed and sent to
 * be saved. They then read the result dialog and the cached and stored bean counts. Every test
 * that replaces Random restores a fresh one in finally.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrafen.activity.ScrapeCardActivity;
import com.elrafen.activity.ScrapeCardDetailActivity;
import com.elrafen.adapter.GalleryImageAdapter;
import com.elrafen.common.customview.GalleryView;
import com.elrafen.common.customview.MyView;
import com.elrafen.common.utils.SharePreUtils;
import com.obnorel.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;
import java.util.Set;

public class ScrapeCardTest extends AppTest {

	@Test
	public void listShowsCardsAnnouncementBeansAndRefusesDearCard() throws Exception {
		logIn();
		ScrapeCardActivity a = start(ScrapeCardActivity.class, null);
		ListView list = a.findViewById(R.id.scrapecard_listview);
		// Ten cards make up the first page, and the load-more test below brings the count to
		// twelve.
		waitFor(() -> cards(list) == 10);
		TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.scrapecard_scratchName_text);
		assertEquals("必中体验卡", name.getText().toString());
		TextView anno = a.findViewById(R.id.scrapecard_prizesanno_text);
		waitFor(() -> anno.getText().toString().startsWith("恭喜用户【"));

		a.findViewById(R.id.scrapecard_bean_layout).performClick();
		// The bean dialog shows the logged-in user's 100 beans.
		assertEquals("100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bean_beanNum_alert)).getText().toString());

		// This card costs more than the user's beans, so only a toast appears and no activity is
		// started.
		list.performItemClick(null, 4, 0);
		assertEquals("您的豆豆数不足！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void leavingTheListStopsTheAnnouncementRotation() throws Exception {
		logIn();
		// The set of live threads is captured before the activity exists, so the announcement
		// thread can be told apart from threads that were already running.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<ScrapeCardActivity> a = Robolectric.buildActivity(ScrapeCardActivity.class).setup();
		// A one-element array lets the lambda below store the thread it found.
		Thread[] rotation = new Thread[1];
		waitFor(() -> (rotation[0] = HomeActivityTest.startedIn(before, ScrapeCardActivity.class)) != null);
		// The activity is taken through pause, stop and destroy, and the thread found above must
		// end afterwards.
		a.pause().stop().destroy();
		waitFor(() -> !rotation[0].isAlive());
	}

	@Test
	public void loadMoreAppendsSecondPageAndItsCardOpensAtItsOwnCost() throws Exception {
		logIn();
		ScrapeCardActivity a = start(ScrapeCardActivity.class, null);
		ListView list = a.findViewById(R.id.scrapecard_listview);
		waitFor(() -> cards(list) == 10);
		list.findViewById(R.id.load_more).performClick();
		waitFor(() -> cards(list) == 12);

		// The last row of the appended second page opens a detail for card 111 at a cost of 25,
		// not the 10 used elsewhere.
		list.performItemClick(null, 11, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("111", next.getStringExtra("scratchId"));
		assertEquals("25", next.getStringExtra("minus"));
	}

	@Test
	public void scratchingSavesTheDrawAndShowsPrizeNoPrizeOrNoGoods() throws Exception {
		JSONObject user = logIn();
		try {
			// Each draw costs the 10 passed as minus, so the cached beans go 100 to 90, and then
			// 90 to 80 for a no-prize draw.
			assertNotNull(scratch("101", 0.0, "恭喜中奖").findViewById(R.id.carddetail_prizeok_alert));
			waitFor(() -> "90".equals(SharePreUtils.getIntsance(RuntimeEnvironment.getApplication(), "elrafen.cache").getParam("beans")));
			assertNotNull(scratch("102", 0.99, "谢谢参与").findViewById(R.id.carddetail_noprizeok_alert));
			waitFor(() -> "80".equals(SharePreUtils.getIntsance(RuntimeEnvironment.getApplication(), "elrafen.cache").getParam("beans")));
			// Card 103 wins but has no goods. The server's stored bean count stays at 80, so this
			// draw cost nothing.
			assertNotNull(scratch("103", 0.0, "恭喜中奖").findViewById(R.id.nogoods_ok_alert));
			assertEquals("80", server.findUser(user.getString("phone")).getString("bean"));
		} finally {
			// A fresh Random is put back so later tests do not inherit the forced draw.
			server.setRandom(new Random());
		}
	}

	@Test
	public void tappingTheCardAgainKeepsItsPopup() throws Exception {
		logIn();
		ScrapeCardDetailActivity a = open("101", 0.0);
		GalleryView gallery = a.findViewById(R.id.carddetail_mygallery);
		gallery.performItemClick(null, 0, 0);
		// popWindow is private, so it is read by reflection. The second tap must keep the same
		// popup shown rather than replace it.
		PopupWindow pop = ReflectionHelpers.getField(a, "popWindow");
		gallery.performItemClick(null, 1, 1);
		assertSame(pop, ReflectionHelpers.getField(a, "popWindow"));
		assertTrue(pop.isShowing());
	}

	@Test
	public void backWhileTheDrawIsSavedShowsNoResultButKeepsTheBeans() throws Exception {
		logIn();
		try {
			ScrapeCardDetailActivity a = open("101", 0.0);
			Dialog loading = ShadowDialog.getLatestDialog();
			scratchOff(a);
			// Back is pressed while the draw is being saved. The latest dialog stays the loading
			// dialog, so no result dialog appears, yet the cached beans still drop to 90.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitFor(() -> "90".equals(SharePreUtils.getIntsance(RuntimeEnvironment.getApplication(), "elrafen.cache").getParam("beans")));
			assertSame(loading, ShadowDialog.getLatestDialog());
		} finally {
			server.setRandom(new Random());
		}
	}

	private static int cards(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Opens the card's detail with the draw forced, taps the gallery, scratches five rows of the popup's cover. */
	private static Dialog scratch(String id, double draw, String text) {
		ScrapeCardDetailActivity a = open(id, draw);
		// The loading dialog is captured before scratching so the wait below can watch it close
		// once the draw is saved.
		Dialog loading = ShadowDialog.getLatestDialog();
		GalleryView gallery = a.findViewById(R.id.carddetail_mygallery);
		assertTrue(gallery.getAdapter() instanceof GalleryImageAdapter);
		assertEquals(5, gallery.getCount());
		MyView cover = scratchOff(a);
		// mText is the text under the cover, and it must match the forced draw's result.
		assertEquals(text, ReflectionHelpers.getField(cover, "mText"));
		waitFor(() -> !loading.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the card's detail with the draw forced, once the draw is in. */
	private static ScrapeCardDetailActivity open(String id, double draw) {
		// Every nextDouble call on the server returns draw. In these tests 0.0 gives a win and
		// 0.99 gives "谢谢参与".
		server.setRandom(new Random() {
			public double nextDouble() {
				return draw;
			}
		});
		ScrapeCardDetailActivity a = start(ScrapeCardDetailActivity.class,
				new Intent().putExtra("scratchId", id).putExtra("scratchName", "卡" + id).putExtra("minus", "10"));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The detail shows a loading dialog until its data is in, and callers start scratching
		// only after it closes.
		waitFor(() -> !loading.isShowing());
		return a;
	}

	/** Taps the gallery and scratches five rows of the popup's cover, which sends the draw to be saved. */
	private static MyView scratchOff(ScrapeCardDetailActivity a) {
		a.<GalleryView>findViewById(R.id.carddetail_mygallery).performItemClick(null, 0, 0);
		PopupWindow pop = ReflectionHelpers.getField(a, "popWindow");
		assertTrue(pop.isShowing());
		MyView cover = pop.getContentView().findViewById(R.id.lottery_myview);
		// The drag spans the cover's layout width, from x = 0 to w - 1.
		int w = cover.getLayoutParams().width;
		// y takes the values 10, 30, 50, 70 and 90, and each row is a down, a move and an up
		// across the full width.
		for (int y = 10; y <= 90; y += 20) {
			for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, w - 1}, {MotionEvent.ACTION_UP, w - 1}}) {
				cover.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], e[1], y, 0));
			}
		}
		return cover;
	}
}
