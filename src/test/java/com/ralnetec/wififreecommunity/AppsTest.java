/*
 * Tests the apps-and-games dialog that a short tap on the floating touch button opens: which
 * server entries it lists, how its tabs swap the list, the store page a row opens, and the reload
 * path when the server can't be reached. Each test seeds the per-test server with addApp and finds
 * the floating button among the window manager's views. Because rows arrive from worker threads,
 * the tests wait for the list's adapter to be replaced.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppsTest extends AppTestBase {
	private MainActivity activity;
	private View button;

	/** A quick tap on the floating touch button of the main screen: the apps and games dialog. */
	private DialogFragment tapTouchButton() {
		activity = startMain();
		// The button lives in the window manager rather than in the activity layout, so it is
		// found in the shadow's list of window views; the last visible match wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.layoutButtonTouch) != null && v.getVisibility() == View.VISIBLE) {
				button = v;
			}
		}
		long t = SystemClock.uptimeMillis();
		// Down and up 30 ms apart at (5, 5) make a short tap; the main looper is then idled so the
		// dialog fragment is committed before the lookup.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogAds");
	}

	/** Names on the rows of the list once a new one is loaded (row 0 is the apps/games header). */
	private List<String> names(ListView lv, Adapter before) throws Exception {
		// A replaced adapter marks a finished load, and passing the previous adapter as before
		// makes the wait skip a list that is already shown.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter() != before);
		List<String> names = new ArrayList<>();
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvAppName)).getText().toString());
		}
		return names;
	}

	@Test
	public void touchButtonListsAppsNotInstalledAndOpensStorePage() throws Exception {
		server.addApp("app", "1", "com.example.notes", "Notes");
		server.addApp("app", "2", "com.example.mail", "Mail");
		server.addApp("game", "3", "com.example.chess", "Chess");
		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		// Marks com.example.mail as installed, so the apps list is expected to leave it out; the
		// game is absent because the apps tab shows first.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
		ListView lv = tapTouchButton().getDialog().findViewById(R.id.lv);
		// The floating button is expected to be hidden while the dialog is up.
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(List.of("Notes"), names(lv, null));
		lv.getAdapter().getView(1, null, lv).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.example.notes", store.getDataString());
		// The click is expected to reach the server and raise the first seeded app's view count to
		// "1".
		waitFor(() -> server.apps.get(0).get("appCountView").equals("1"));
	}

	@Test
	public void tabsSwitchBetweenAppsAndGames() throws Exception {
		server.addApp("app", "1", "com.example.notes", "Notes");
		server.addApp("game", "2", "com.example.chess", "Chess");
		ListView lv = tapTouchButton().getDialog().findViewById(R.id.lv);
		assertEquals(List.of("Notes"), names(lv, null));
		View header = lv.getAdapter().getView(0, null, lv);
		Adapter apps = lv.getAdapter();
		// The header is the view built for row 0. Each tab switch installs a new adapter, so the
		// previous one is passed to names.
		header.findViewById(R.id.rlGames).performClick();
		assertEquals(List.of("Chess"), names(lv, apps));
		Adapter games = lv.getAdapter();
		header.findViewById(R.id.rlApps).performClick();
		assertEquals(List.of("Notes"), names(lv, games));
	}

	@Test
	public void unreachableServerShowsReloadThatListsAgain() throws Exception {
		server.stop();
		DialogFragment ads;
		View reload;
		try {
			ads = tapTouchButton();
			reload = ads.getDialog().findViewById(R.id.btReload);
			waitFor(() -> reload.getVisibility() == View.VISIBLE);
			List<String> tries = new ArrayList<>();
			ShadowLog.getLogsForTag("DialogAds").forEach(log -> tries.add(log.msg));
			// The test expects exactly these log lines under the DialogAds tag by the time the
			// reload button appears.
			assertEquals(List.of("Retry: 1", "Retry: 2", "Retry: 3", "Retry: 3"), tries);
		} finally {
			// Restarted in finally so a failed assertion still leaves a server running; the new
			// instance starts empty, so the app is added afterwards.
			server = StubServer.start();
		}
		server.addApp("app", "1", "com.example.notes", "Notes");
		ListView lv = ads.getDialog().findViewById(R.id.lv);
		reload.performClick();
		// Reload is expected to hide itself at once, before the list has loaded.
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(List.of("Notes"), names(lv, null));
	}
}
