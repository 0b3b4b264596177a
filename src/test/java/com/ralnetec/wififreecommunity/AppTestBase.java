package com.ralnetec.wififreecommunity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbetia.TorbeTia;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared set-up of the app's tests: a fresh server stand-in for each test, and waiting for the app's threads. */
public abstract class AppTestBase {
	protected static StubServer server;

	@Before
	public void setUpServer() {
		// a new server each test: it also points the JVM's proxy at this sandbox's server again
		if (server != null) {
			server.stop();
		}
		server = StubServer.start();
		// as in a new process: no floating button left over from an earlier test's activity
		ReflectionHelpers.setStaticField(TorbeTia.class, "mTouchButton", null);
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
