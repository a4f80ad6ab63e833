/*
 * Checks the home screen as launched from the package's launcher intent and filled from the test
 * server. home waits until six ad rows, a real announcement and the update offer are present, and
 * the tests then check pagers, ad rows, login-gated buttons, the bean count, the back dialog and
 * the update download. Several tests take a thread snapshot first and use startedIn to find
 * threads running inner-class code of the activity or pager classes. They then check that these
 * threads end once the screen is destroyed. Tests that need a failing network run inside
 * withServerDown, and one test serves the update file from its own HttpServer.
 */
package com.elrafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrafen.activity.AdDetailActivity;
import com.elrafen.activity.HomeActivity;
import com.elrafen.common.customview.ScrollViewPager;
import com.elrafen.common.customview.TwoViewViewPager;
import com.elrafen.entity.AdsData;
import com.obnorel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

public class HomeActivityTest extends AppTest {

	@Test
	public void launcherShowsHomeFilledFromServer() throws Exception {
		HomeActivity home = home();
		ListView rows = home.findViewById(R.id.home_listview);
		// Adapter items 2 and 4 are ad rows whose slogans come from the server data.
		assertEquals("周末亲子游 特价报名", ((AdsData) rows.getAdapter().getItem(2)).adSlogan);
		assertEquals("老字号点心 买一送一", ((AdsData) rows.getAdapter().getItem(4)).adSlogan);
		// Announcement follows the pattern user 【name】, activity, prize 【name】.
		assertTrue(text(home, R.id.home_prizesanno_text).matches("恭喜用户【.+】,在.+活动中.+【.+】.*"));
		// With no session the bean count shows the not-logged-in text.
		assertEquals("未登录", text(home, R.id.home_beanNum_text));
		assertEquals(3, pager(home, R.id.home_top_viewpage).getAdapter().getCount());
		ViewPager left = pager(home, R.id.home_leftright_viewpage);
		assertEquals(2, left.getAdapter().getCount());
		// texts joins every TextView under a page, so each left page is checked as one string.
		assertEquals("美食节家电节", texts(left.getChildAt(0)));
		assertEquals("读书月", texts(left.getChildAt(1)));
		int[] tiles = {R.id.home_citybuynow_text, R.id.home_citybuyfuture_text, R.id.home_citybuybefore_text};
		int[] pics = {R.id.home_citybuynow_imageview, R.id.home_citybuyfuture_imageview, R.id.home_citybuybefore_imageview};
		String[] slogans = {"今日抢购 电影票", "下周开抢 火锅券", "往期 游船船票"};
		for (int i = 0; i < 3; i++) {
			assertEquals(slogans[i], text(home, tiles[i]));
			// Tile pictures carry their image URL as the view tag: city4.png, city5.png and
			// city6.png for the three tiles.
			assertTrue(home.findViewById(pics[i]).getTag().toString().endsWith("/ElraFen/city" + (4 + i) + ".png"));
		}
	}

	@Test
	public void adRowsAndTopPicturesOpenAdDetail() throws Exception {
		HomeActivity home = home();
		ListView rows = home.findViewById(R.id.home_listview);
		// Position 1 starts nothing; position 2 starts AdDetailActivity with the ad whose adsId is
		// "4".
		rows.performItemClick(null, 1, 1);
		assertNull(shadowOf(home).getNextStartedActivity());
		rows.performItemClick(null, 2, 2);
		// peek keeps the intent queued so follow can start that activity.
		Intent row = shadowOf(home).peekNextStartedActivity();
		assertEquals("4", ((AdsData) row.getSerializableExtra("adData")).adsId);
		assertTrue(follow(home) instanceof AdDetailActivity);
		rows.performItemClick(null, 3, 3);
		// The ad at position 3 opens a detail whose WebView loads its outside link.
		WebView outside = follow(home).findViewById(R.id.addetail_web);
		assertEquals("http://example.com/gym", shadowOf(outside).getLastLoadedUrl());
		View picture = pager(home, R.id.home_top_viewpage).getChildAt(0);
		picture.performClick();
		Intent top = shadowOf(home).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), top.getComponent().getClassName());
		AdsData ad = (AdsData) top.getSerializableExtra("adData");
		assertEquals("1", ad.type);
		// The first top picture's tag ends with the smallImage of the ad it opens, which has type
		// "1".
		assertTrue(picture.getTag().toString().endsWith("/" + ad.smallImage));
	}

	@Test
	public void gatedButtonsAskForLoginThenOpenTheirScreens() throws Exception {
		HomeActivity home = home();
		int[] gated = {R.id.home_shake_bt, R.id.home_scrapcard_bt, R.id.home_prizes_bt, R.id.home_citybuynow_layout,
				R.id.home_citybuyfuture_layout, R.id.home_citybuybefore_layout, R.id.bean_layout};
		for (int id : gated) {
			// Without a session each gated control must show a new dialog holding the login button
			// and start nothing; the prompt is dismissed before the next one.
			Dialog before = ShadowDialog.getLatestDialog();
			home.findViewById(id).performClick();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertNotSame(before, prompt);
			assertNotNull(prompt.findViewById(R.id.login_ok_alert));
			assertNull(shadowOf(home).getNextStartedActivity());
			prompt.dismiss();
		}
		// Logging in after home has started still unlocks the controls, so the check is made at
		// click time.
		logIn();
		// Only the first six gated controls start screens; bean_layout, the seventh, opens a
		// dialog instead.
		String[] opens = {"ShakeActivity", "ScrapeCardActivity", "PrizesActivity", "CityBuyActivity now",
				"CityBuyActivity future", "CityBuyActivity before"};
		String[] opened = new String[opens.length];
		for (int i = 0; i < opens.length; i++) {
			home.findViewById(gated[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			String flag = next.getStringExtra("intentflag");
			// Drops the package part of the class name and adds the intentflag extra, e.g.
			// "CityBuyActivity now".
			opened[i] = next.getComponent().getClassName().replaceAll(".*\\.", "") + (flag == null ? "" : " " + flag);
		}
		assertArrayEquals(opens, opened);
	}

	@Test
	public void loggedInShowsServerBeansAndBeanDialog() throws Exception {
		// Sets the user's beans on the server before home starts, so the 150 shown must come from
		// the server.
		server.findUser(logIn().getString("phone")).put("bean", "150");
		HomeActivity home = home();
		waitFor(() -> text(home, R.id.home_beanNum_text).equals("150"));
		home.findViewById(R.id.bean_layout).performClick();
		assertEquals("150", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bean_beanNum_alert)).getText().toString());
	}

	@Test
	public void announcementRotates() throws Exception {
		HomeActivity home = home();
		String first = text(home, R.id.home_prizesanno_text);
		// Waits until the announcement text changes by itself, then checks it still has the
		// announcement format.
		waitFor(() -> !text(home, R.id.home_prizesanno_text).equals(first));
		assertTrue(text(home, R.id.home_prizesanno_text).startsWith("恭喜用户【"));
	}

	@Test
	public void leavingHomeStopsTheAnnouncementRotation() throws Exception {
		// Snapshot of existing threads, so only threads started by this screen are matched.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Thread[] rotation = new Thread[1];
		// The assignment inside the lambda keeps the found thread for the check after destroy.
		waitFor(() -> (rotation[0] = startedIn(before, HomeActivity.class)) != null);
		home.pause().stop().destroy();
		waitFor(() -> !rotation[0].isAlive());
	}

	/** A thread started since the snapshot that runs code of the class (its inner classes), or null. */
	static Thread startedIn(Set<Thread> before, Class<?> activity) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				// Skips threads from the snapshot and matches frames of inner classes only, by the
				// "$" after the class name.
				if (!before.contains(t.getKey()) && e.getClassName().startsWith(activity.getName() + "$")) {
					return t.getKey();
				}
			}
		}
		return null;
	}

	@Test
	public void backAsksThenOkFinishes() throws Exception {
		HomeActivity home = home();
		// A back key press must ask for confirmation before the screen finishes.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(exit).getMessage().toString().startsWith("确定退出"));
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
	}

	@Test
	public void acceptedUpdateIsDownloadedAndHandedToInstaller() throws Exception {
		// Mounted external storage lets the download be written to the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = home();
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The downloaded file must match the server's update.apk byte for byte and sit at
		// Riding/update.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), "Riding/update.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/ElraFen/update.apk")), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void updateAtAFolderUrlIsSavedUnderTheServersFileName() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = Files.readAllBytes(Paths.get("stubs/server/data/ElraFen/update.apk"));
		// Extra server on a free port that answers any path with the apk and a Content-Disposition
		// file name.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=update.apk");
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		files.start();
		try {
			HomeActivity home = home();
			// The URL ends in a folder, so the saved name can only come from the response header.
			home.new DownLoadAsyncTask().execute("http://127.0.0.1:" + files.getAddress().getPort() + "/update/");
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			File saved = new File(Environment.getExternalStorageDirectory(), "Riding/update.apk");
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			assertEquals(saved.getPath(), shadowOf(home).getNextStartedActivity().getData().getPath());
		} finally {
			// Stops the extra server at once, even when an assertion failed.
			files.stop(0);
		}
	}

	@Test
	public void pagersAdvanceUntilHomeIsClosed() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elrafen");
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		ListView rows = screen.get().findViewById(R.id.home_listview);
		// Waits for the ad rows, then for both pagers to advance by themselves to their last page:
		// index 2 of 3 on top, 1 of 2 on the left.
		waitFor(() -> rows.getAdapter().getCount() == 6);
		ViewPager top = pager(screen.get(), R.id.home_top_viewpage), left = pager(screen.get(), R.id.home_leftright_viewpage);
		waitFor(() -> top.getCurrentItem() == 2);
		waitFor(() -> left.getCurrentItem() == 1);
		// Threads running inner-class code of each pager type are the ones that advance them.
		Thread topAdvance = startedIn(before, ScrollViewPager.class), leftAdvance = startedIn(before, TwoViewViewPager.class);
		assertNotNull(topAdvance);
		assertNotNull(leftAdvance);
		screen.pause().stop().destroy();
		// After destroy both advancing threads must end.
		waitFor(() -> !topAdvance.isAlive() && !leftAdvance.isAlive());
	}

	@Test
	public void failedUpdateDownloadClosesItsProgressAndSaysSo() throws Exception {
		home();
		withServerDown(() -> {
			// The download starts with the server down: a progress dialog shows, then closes, and
			// a download-failed toast follows.
			offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		});
	}

	/** The app as its users start it: the package's launcher intent, then every reply in. */
	private static HomeActivity home() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elrafen");
		HomeActivity home = (HomeActivity) start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		ListView rows = home.findViewById(R.id.home_listview);
		// Waits for six ad rows, an announcement other than the placeholder and the update offer,
		// so tests start from a fully loaded screen.
		waitFor(() -> rows.getAdapter().getCount() == 6 && !text(home, R.id.home_prizesanno_text).equals("暂无公告") && offer() != null);
		return home;
	}

	private static AlertDialog offer() {
		// The update offer is the showing AlertDialog titled with the check-update string.
		String title = RuntimeEnvironment.getApplication().getString(R.string.mine_check_update);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static ViewPager pager(Activity a, int id) {
		// The ViewPager is the first child of the container with that id.
		return (ViewPager) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the view tree depth first and joins the text of every TextView found; views that are
	 * neither TextView nor ViewGroup give "".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}
}
