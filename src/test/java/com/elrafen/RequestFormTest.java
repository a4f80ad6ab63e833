/*
 * Checks the callback-based request path and the Resolve JSON helpers against the local test
 * server. Each request goes through HttpTask.execServerApi with a handler that stores the result
 * code and reply text in two fields. exec then waits until the reply text is set. Success replies
 * are then parsed with Resolve into entities, and failure replies are checked to pass their
 * message text through. The last test feeds Resolve bad or partial JSON directly and expects null
 * or empty results.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.http.ZMHRequestApi;
import com.elrafen.common.http.ZMHRequestHandler;
import com.elrafen.common.utils.Resolve;
import com.elrafen.entity.AdsData;
import com.elrafen.entity.HomeAdData;
import com.elrafen.entity.PrizesActivityData;
import com.elrafen.entity.PrizesData;
import com.elrafen.entity.ScrapeCardData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The callback request form against the server stand-in, and Resolve on its replies. */
public class RequestFormTest extends AppTest {
	/**
	 * Starts at 99 so that it shows a value only once the handler has run.
	 */
	private int code = 99;
	/**
	 * Stays null until onRemoteFish runs, and exec waits on that, so a test that makes a second
	 * request must set it back to null first.
	 */
	private String data;

	private void exec(ZMHRequestApi api) {
		HttpTask.getInstance().execServerApi(RuntimeEnvironment.getApplication(), api);
		waitFor(() -> data != null);
	}

	private ZMHRequestHandler handler() {
		return new ZMHRequestHandler() {
			@Override
			public void onRemoteFish(int resultCode, String result) {
				code = resultCode;
				data = result;
			}
		};
	}

	@Test
	public void getReplyGivesStatusOneAndItsObjectWithJsonTextFields() {
		exec(new ZMHRequestApi("ImplAdsgetAdsInfo.do", "", handler()));
		assertEquals(RequestApi.RESULT_SERVER_OK, code);
		assertEquals("1", Resolve.getStatusNum(data));
		// toObject2 parses the reply's data object. Its up and city fields hold JSON text that has
		// to be parsed again with toObjectList2, and suprise is absent from this reply, so it
		// stays null.
		HomeAdData ads = Resolve.toObject2(data, HomeAdData.class);
		assertNull(ads.suprise);
		List<AdsData> up = Resolve.toObjectList2(ads.up, AdsData.class);
		assertEquals(3, up.size());
		assertEquals("4", up.get(0).adsId);
		assertEquals("周末亲子游 特价报名", up.get(0).adSlogan);
		assertEquals("http://example.com/gym", up.get(1).url);
		assertEquals("6", up.get(2).adsId);
		assertEquals("6", Resolve.toObjectList2(ads.city, AdsData.class).get(2).type);
	}

	@Test
	public void postReplyGivesItsArrayWithJsonTextAndNullFields() {
		ZMHRequestApi api = new ZMHRequestApi("ImplWinlist.do", handler());
		api.addParam("pageStart", "0");
		api.addParam("pageSize", "10");
		api.addParam("Q_userId_L_EQ", "0");
		exec(api);
		assertEquals(RequestApi.RESULT_SERVER_OK, code);
		// toObjectList reads the reply's array. A field whose JSON value is null comes back as the
		// string "null", which is why scrath and activity are compared with "null" before being
		// parsed further.
		List<PrizesData> wins = Resolve.toObjectList(data, PrizesData.class);
		assertEquals(2, wins.size());
		assertEquals("李女士", wins.get(0).remark2);
		assertEquals("null", wins.get(0).scrath);
		assertEquals("220", Resolve.toObject(wins.get(0).activity, PrizesActivityData.class).activityId);
		assertEquals("小王", wins.get(1).remark2);
		assertEquals("null", wins.get(1).activity);
		assertEquals("105", Resolve.toObject(wins.get(1).scrath, ScrapeCardData.class).scratchId);
	}

	@Test
	public void failureRepliesPassTheirMsg() throws Exception {
		String phone = newPhone();
		newUser(phone, "right1");
		ZMHRequestApi api = new ZMHRequestApi("ImplUserInfogetUserByName.do", handler());
		api.addParam("Q_phone_S_EQ", phone);
		api.addParam("Q_password_S_EQ", "wrong1");
		api.addParam("Q_equipment_S_EQ", "android");
		exec(api);
		// A wrong password gives RESULT_SERVER_FAIL, and the handler receives the server's msg
		// rather than the whole JSON.
		assertEquals(RequestApi.RESULT_SERVER_FAIL, code);
		assertEquals("手机号或密码错误", data);

		// Cleared so exec waits for the second reply instead of returning at once on the first.
		data = null;
		api = new ZMHRequestApi("ImplUserInfovalidation.do", handler());
		api.addParam("phone", phone);
		exec(api);
		// A phone number that is already registered gives RESULT_SERVER_FORBIDDEN, again with the
		// msg as the text.
		assertEquals(RequestApi.RESULT_SERVER_FORBIDDEN, code);
		assertEquals("该手机号码已经注册过", data);
	}

	@Test
	public void resolveReadsKeysAndGivesNullOrEmptyOnBadInput() {
		String reply = "{\"status\":-1,\"msg\":\"x\",\"beans\":105,\"data\":null}";
		assertEquals("-1", Resolve.getStatusNum(reply));
		assertEquals("105", Resolve.getStringResult(reply, "beans"));
		assertEquals("null", Resolve.getStringResult(reply, "data"));
		assertNull(Resolve.getStringResult(reply, "none"));
		// Text that is not JSON gives a null status instead of an exception.
		assertNull(Resolve.getStatusNum("<html>"));
		// The data here is JSON null, so toObject2 gives null, just as a null reply does on the
		// next line.
		assertNull(Resolve.toObject2(reply, PrizesData.class));
		assertNull(Resolve.toObject2(null, PrizesData.class));
		assertNull(Resolve.toObject("null", PrizesData.class));
		assertTrue(Resolve.toObjectList(reply, PrizesData.class).isEmpty());
		assertTrue(Resolve.toObjectList("", PrizesData.class).isEmpty());
		assertTrue(Resolve.toObjectList2("null", AdsData.class).isEmpty());
	}
}
