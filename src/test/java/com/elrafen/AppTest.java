package com.elrafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrafen.common.utils.SharePreUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests: one server stand-in per JVM on a free port of 127.0.0.1, the app pointed at it
 * through the elrafen.host setting before Constant is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("elrafen.host", "127.0.0.1:" + server.getPort());
		}
		// the app keeps its preferences object in a static; each test has a fresh application
		SharePreUtils.sharePreUtils = null;
	}

	/** Runs the main looper until the condition holds: replies come back from HttpTask's threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int tries = 0; ; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", tries < 500);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
