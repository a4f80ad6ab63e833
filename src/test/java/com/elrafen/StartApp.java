package com.elrafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elrafen.entity.AdsData;
import com.obnorel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start (README): the host's part only. Starts the server stand-in on 127.0.0.1, launches the app
 * as Android does (MyApplication, then the launcher activity of the manifest) and prints what the
 * home screen shows once the replies are in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("elrafen.host", "127.0.0.1:" + server.getPort());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elrafen");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		// the service the app starts (push) is created as Android would
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
		}
		ListView ads = home.findViewById(R.id.home_listview);
		for (int i = 0; i < 300 && ads.getAdapter().getCount() <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("豆豆: " + text(home, R.id.home_beanNum_text));
		System.out.println("公告: " + text(home, R.id.home_prizesanno_text));
		System.out.println("同城: " + text(home, R.id.home_citybuynow_text) + " | "
				+ text(home, R.id.home_citybuyfuture_text) + " | " + text(home, R.id.home_citybuybefore_text));
		for (int i = 0; i < ads.getAdapter().getCount(); i++) {
			if (ads.getAdapter().getItem(i) instanceof AdsData) {
				System.out.println("广告: " + ((AdsData) ads.getAdapter().getItem(i)).adSlogan);
			}
		}
		server.stop();
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
