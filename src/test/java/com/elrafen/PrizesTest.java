/*
 * Checks the prize list and its detail screens against the local test server. The test first
 * records ten wins for a fresh login over the server's HTTP API, nine from one scratch card and
 * one from an activity award. It then waits for the first page to load, taps load-more for the
 * rest, and opens two rows to check what each detail screen shows. The helpers count only the data
 * rows, read trimmed text from an activity or a row view, and send GET requests whose JSON reply
 * must carry status 1.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrafen.activity.PrizesActivity;
import com.obnorel.R;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PrizesTest extends AppTest {

	@Test
	public void winsPageInAndOpenTheirCityAndCardDetails() throws Exception {
		String userId = logIn().getString("userId");
		// With i from 0 to 8 the scratch-card endpoint is called, and at i = 9 the award endpoint
		// is called, so the server ends up holding ten wins for this user.
		for (int i = 0; i < 10; i++) {
			get(i < 9 ? "ImplScrathgetWin.do?scratchId=101&type=1&userId=" : "ImplActivitygetAward.do?activityId=201&userId=", userId);
		}
		PrizesActivity a = start(PrizesActivity.class, null);
		ListView list = a.findViewById(R.id.prizes_listview);
		// Only eight of the ten wins are shown at first, so the load-more tap below is needed
		// before the count can reach ten.
		waitFor(() -> wins(list) == 8);
		assertEquals("【同城抢购】", text(list.getAdapter().getView(1, null, list), R.id.prizes_type_textview));
		assertEquals("【刮刮卡】", text(list.getAdapter().getView(2, null, list), R.id.prizes_type_textview));
		list.findViewById(R.id.load_more).performClick();
		waitFor(() -> wins(list) == 10);

		// Row position 1 must open the city-purchase detail, and its screen shows the city layout.
		list.performItemClick(null, 1, 0);
		Activity city = follow(a);
		assertTrue(text(city, R.id.prizedetail_toptext_textview).contains("【同城抢购】"));
		assertEquals("电影票两张", text(city, R.id.prizedetail_goodinfo_textview));
		assertEquals("9.90", text(city, R.id.prizedetail_panic_text));
		assertEquals("59.00", text(city, R.id.prizedetail_price_text));
		assertEquals(View.VISIBLE, city.findViewById(R.id.prizedetail_city_layout).getVisibility());

		// Position 10 is the last row after the second page is added, and it opens the
		// scratch-card detail, which hides the city layout.
		list.performItemClick(null, 10, 0);
		Activity card = follow(a);
		assertTrue(text(card, R.id.prizedetail_toptext_textview).contains("【刮刮卡】"));
		assertEquals("每次都中奖的体验卡", text(card, R.id.prizedetail_content_textview));
		assertEquals(View.GONE, card.findViewById(R.id.prizedetail_city_layout).getVisibility());
		assertEquals(8, text(card, R.id.prizedetail_document_textview).length());
	}

	/**
	 * The wrapped adapter's count leaves out the list's header and footer views, such as the
	 * load-more row, so it counts wins only.
	 */
	private static int wins(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(Object in, int id) {
		// Takes either an Activity or a View because the assertions read text both from row views
		// built by the adapter and from whole detail screens.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString().trim();
	}

	private static void get(String query, String userId) throws Exception {
		// The user id is appended last, so every query passed in must end with "userId=".
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + query + userId).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertEquals(1, new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("status"));
		}
	}
}
