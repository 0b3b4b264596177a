package com.ralnetec.wififreecommunity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared set-up of the app's tests: the server stand-in (one a JVM, emptied before each test) and waiting for the app's threads. */
public abstract class AppTestBase {
	protected static StubServer server;

	@Before
	public void setUpServer() {
		if (server == null) {
			server = StubServer.start();
		}
		server.wifis.clear();
		server.users.clear();
		server.shares.clear();
		server.uploads.clear();
		server.apps.clear();
		server.requests.clear();
	}

	/** Runs the main looper until the condition holds (the app's worker threads post back to it), at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting");
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
