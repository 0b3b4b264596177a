/*
 * Tests the find-wifi dialog, opened from grid entry 0: row taps that open a wifi's info, sharing,
 * the empty and unreachable states, paging on scroll, and pull to refresh. seed inserts wifis
 * through ServerConnector around a fixed own position, so the seed number sets both the name and
 * the distance. rows counts only wifi rows, and the scroll and refresh listeners are called
 * directly through reflection.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.wififreecommunity.adapters.WifiItem;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindWifiTest extends AppTestBase {

	@Test // job 3: a tapped row shows its wifi's info, which the header button shares as text
	public void tapRowShowsInfoAndSharesIt() throws Exception {
		// Type "4" with an empty password, then type "2" with password "secret"; the checks below
		// expect Hotel, No password and Coffee shop.
		seed(1, "", "4");
		seed(2, "secret", "2");
		MainActivity a = startMain();
		ListView list = list(open(a, 0, "DialogFindWifi"));
		waitFor(() -> rows(list) == 2);
		// Position 1 holds Wifi1, the nearest, so position 2 is Wifi2.
		list.performItemClick(null, 2, 2);
		Dialog d = dialog(a, "DialogWifiInfo");
		assertEquals("Wifi2 secret Coffee shop 2 Pho Hue Minh", texts(d, R.id.tvWifiHeaderSSID, R.id.tvWifiPasswordInfo,
				R.id.tvWifiTypeInfo, R.id.tvWifiAddressInfo, R.id.tvWifiUserCreateInfo));
		d.findViewById(R.id.ibHeaderRight).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is wrapped in a chooser intent, so the send intent is read from its
		// EXTRA_INTENT.
		assertEquals("SSID: Wifi2, Password: secret, Address: 2 Pho Hue",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		d.findViewById(R.id.ibHeaderLeft).performClick();
		// The close is committed before the next tap, so the DialogWifiInfo lookup finds the new
		// fragment.
		a.getSupportFragmentManager().executePendingTransactions();
		list.performItemClick(null, 1, 1);
		assertEquals("Wifi1 No password Hotel", texts(dialog(a, "DialogWifiInfo"), R.id.tvWifiHeaderSSID,
				R.id.tvWifiPasswordInfo, R.id.tvWifiTypeInfo));
	}

	@Test // the server has no wifi: the empty text
	public void noWifiShowsEmptyText() throws Exception {
		Dialog d = open(startMain(), 0, "DialogFindWifi");
		// With nothing seeded, the load ends with the empty text shown and no rows.
		waitFor(() -> d.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list(d)));
	}

	@Test // the server can't be reached: reload shown; once it is back the reload button lists the wifis
	public void unreachableShowsReloadThenLists() throws Exception {
		server.stop();
		Dialog d;
		try {
			d = open(startMain(), 0, "DialogFindWifi");
			waitFor(() -> d.findViewById(R.id.rlReLoad).getVisibility() == View.VISIBLE);
		} finally {
			server = StubServer.start();
		}
		// Seeded after the restart, so the wifi goes to the server now running.
		seed(1, "pw", "1");
		d.findViewById(R.id.btReLoad).performClick();
		waitFor(() -> rows(list(d)) == 1);
		assertEquals(View.GONE, d.findViewById(R.id.rlReLoad).getVisibility());
	}

	@Test // scrolled to its end the list loads the next page, nearest first; the last page removes the footer; reopened it pages again
	public void scrollToEndLoadsNextPagesUntilLast() throws Exception {
		// Twelve wifis are seeded farthest first; the list orders them by distance, so Wifi1 comes
		// first.
		for (int i = 12; i >= 1; i--) {
			seed(i, "pw", "1");
		}
		MainActivity a = startMain();
		Dialog d = open(a, 0, "DialogFindWifi");
		ListView list = list(d);
		waitFor(() -> rows(list) == 10);
		// A page holds 10 rows, and while more pages may follow the list carries two footers.
		assertEquals(2, list.getFooterViewsCount());
		scrollToEnd(list);
		waitFor(() -> rows(list) == 12);
		assertEquals("Wifi1 Wifi12", ((WifiItem) list.getItemAtPosition(1)).wifiSSID + " " + ((WifiItem) list.getItemAtPosition(12)).wifiSSID);
		scrollToEnd(list);
		// The second scroll fetches no further rows, and the list drops to one footer.
		waitFor(() -> list.getFooterViewsCount() == 1);
		assertEquals(12, rows(list));
		d.findViewById(R.id.ibHeaderLeft).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		// Reopening starts again from the first page, so paging is expected to work anew.
		ListView again = list(open(a, 0, "DialogFindWifi"));
		waitFor(() -> rows(again) == 10);
		scrollToEnd(again);
		waitFor(() -> rows(again) == 12);
	}

	@Test // pull to refresh reloads the list from the server, from its first page after a next page was loaded
	public void pullToRefreshReloads() throws Exception {
		for (int i = 11; i >= 1; i--) {
			seed(i, "pw", "1");
		}
		MainActivity a = startMain();
		Dialog d = open(a, 0, "DialogFindWifi");
		PullToRefreshListView ptr = d.findViewById(R.id.lvData);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 11);
		// Wifi0, at 21.0, is nearer than every other wifi, so after the refresh it should head the
		// first page.
		seed(0, "pw", "1");
		ptr.setRefreshing();
		PullToRefreshBase.OnRefreshListener<ListView> listener = ReflectionHelpers.getField(ptr, "mOnRefreshListener");
		// The test calls the refresh listener itself, reading it from the private field.
		listener.onRefresh(ptr);
		// The refresh replaces the 11 rows with a first page of 10 and clears the refreshing
		// state.
		waitFor(() -> rows(list) == 10 && !ptr.isRefreshing());
		assertEquals("Wifi0", ((WifiItem) list.getItemAtPosition(1)).wifiSSID);
		// offline (no next page is asked for), a tap on the loading row below the last wifi opens no wifi
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Scrolls to position 10, then taps the adapter's last position, which is the loading row
		// below the last wifi.
		tap(list, 10, list.getAdapter().getCount() - 1);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("DialogWifiInfo"));
	}

	private static void seed(int i, String password, String type) {
		// Fixes the own position at (21.0, 105.8), so each seeded latitude 21.0 + i × 0.001 lies i
		// × 0.001 degrees north; i = 3 gives 21.003.
		MainActivity.lat = 21.0;
		MainActivity.lon = 105.8;
		ServerConnector.insertWifis("Wifi" + i, "b" + i, password, type, Double.toString(21.0 + i * 0.001), "105.8",
				i + " Pho Hue", "Minh");
	}

	private static Dialog open(MainActivity a, int entry, String tag) {
		((GridView) a.findViewById(R.id.gv)).performItemClick(null, entry, entry);
		return dialog(a, tag);
	}

	private static Dialog dialog(MainActivity a, String tag) {
		// Runs pending fragment commits so that a dialog just shown can be found by its tag.
		a.getSupportFragmentManager().executePendingTransactions();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static ListView list(Dialog d) {
		return ((PullToRefreshListView) d.findViewById(R.id.lvData)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// Header and footer views are subtracted: for example, an adapter count of 13 with one
		// header and two footers gives 10 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		// Reports the last five of n items as visible, so first visible plus visible count equals
		// the total, which is the end-of-list case; n = 13 gives (8, 5, 13).
		listener.onScroll(list, n - 5, 5, n);
	}

	/** Scrolls to the row at position, then taps the row at tapped. */
	private static void tap(ListView list, int position, int tapped) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Child views are indexed from the first visible position, not from the start of the
		// adapter.
		View row = list.getChildAt(tapped - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		// Idling for a second lets the click, and any dialog commit it causes, run before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String texts(Dialog d, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) d.findViewById(id)).getText());
		}
		return sb.toString();
	}
}
