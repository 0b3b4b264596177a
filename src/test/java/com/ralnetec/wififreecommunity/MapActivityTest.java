/*
 * Exercises MapActivity opened from the main grid: wifi markers and the side list, the detail card
 * and its buttons, directions, map-type settings, camera centring and the failure paths. startMap
 * sets MainActivity's static position fields before tapping grid item 1, then builds MapActivity
 * from the intent the main activity started. startMapWithWifis first stores two wifis through
 * ServerConnector and waits until the side list holds both. Tests read the map's public markers,
 * polylines, camera and mapType fields and call its marker click listener directly. Tests that
 * stop the server start it again in a finally block, so a failed wait does not leave the next test
 * without it.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralnetec.wififreecommunity.adapters.WifiItem;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends AppTestBase {

	private static MapActivity startMap() {
		MainActivity main = startMain();
		// These are set before the tap so the map opens at 10.77, 106.70. The route test expects
		// its line to start here, and the own-position card shows this address.
		MainActivity.lat = 10.77;
		MainActivity.lon = 106.70;
		MainActivity.address = "1 Home St";
		((GridView) main.findViewById(R.id.gv)).performItemClick(null, 1, 1);
		// Asserts that grid item 1 starts MapActivity. The same intent then builds the activity,
		// carrying whatever extras the main activity put in it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	private static GoogleMap map(MapActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MapActivity startMapWithWifis() throws Exception {
		// Cafe (10.771, 106.701) lies nearer the own position than Hotel (10.78, 106.71), and the
		// list is expected to show Cafe first. The fourth argument is the type the card icon
		// follows: Hotel, with "4", must show ic_wifi_type_4.
		ServerConnector.insertWifis("Cafe", "aa:01", "pw1", "2", "10.771", "106.701", "2 Cafe St", "bob");
		ServerConnector.insertWifis("Hotel", "aa:02", "pw2", "4", "10.78", "106.71", "3 Hotel St", "ann");
		MapActivity a = startMap();
		ListView lv = (ListView) a.findViewById(R.id.lvRight);
		// The list fills only after the server answers, so it is polled until both rows are there.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		return a;
	}

	/** The side list on screen once its slide has run (the clock moved on, then a frame's computeScroll). */
	private static boolean isListOpen(Activity a) {
		DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawerLayout);
		// Nothing draws under the test runner, so no frame calls computeScroll. Idling one second
		// runs the queued slide, and the direct call applies its final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		d.computeScroll();
		return d.isDrawerVisible(a.findViewById(R.id.layoutRight));
	}

	/** The card's icon, once Picasso has put a decoded bitmap in place of its loading drawable, is the resource's. */
	private static boolean cardIconIs(Activity a, int resId) throws Exception {
		ImageView iv = (ImageView) a.findViewById(R.id.iv);
		waitFor(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			// The clock moves 50 ms per poll until Picasso swaps out the loading drawable. If the
			// load ends in some other image, sameAs fails and the method returns false instead of
			// hanging.
			return shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.ic_photo_loading;
		});
		return iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), resId));
	}

	private static String toast() {
		// Toasts here use a custom view, so the text is read from its tvToast child, not from the
		// toast itself.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
	}

	// Job 4: markers and side list, row tap card, info, share, directions drawn, own-position marker dialog.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapListsWifisAndDrawsRoute() throws Exception {
		MapActivity a = startMapWithWifis();
		GoogleMap map = map(a);
		ListView lv = (ListView) a.findViewById(R.id.lvRight);
		// Three markers are expected: index 0 is the own position, then Cafe at 1 and Hotel at 2.
		// The later marker clicks rely on this order.
		assertEquals(3, map.markers.size());
		assertEquals("Cafe", ((WifiItem) lv.getAdapter().getItem(0)).wifiSSID);
		assertEquals("Hotel", map.markers.get(2).title);
		// Tapping row 1 (Hotel) opens the card with that wifi's name, address, distance and type
		// icon.
		lv.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlLocation).getVisibility());
		assertEquals("Hotel", text(a, R.id.tvName));
		assertEquals("3 Hotel St", text(a, R.id.tvAddress));
		assertEquals(((WifiItem) lv.getAdapter().getItem(1)).wifiDistance, text(a, R.id.tvDistance));
		assertTrue(cardIconIs(a, R.drawable.ic_wifi_type_4));
		a.findViewById(R.id.ibInfo).performClick();
		// The info dialog is a fragment that is added later, so the test waits until its tag can
		// be found.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DialogWifiInfo") != null);
		DialogFragment info = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogWifiInfo");
		assertEquals("Hotel", ((TextView) info.getDialog().findViewById(R.id.tvWifiHeaderSSID)).getText().toString());
		a.findViewById(R.id.ibShare).performClick();
		// Share goes through a chooser wrapping an ACTION_SEND intent whose text names the wifi.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Hotel"));
		a.findViewById(R.id.ibDirection).performClick();
		// The route arrives later. Its first and last points must be the own position and Hotel to
		// within 1e-5 degrees, and the card is hidden once it is drawn.
		waitFor(() -> !map.polylines.isEmpty());
		LatLng first = map.polylines.get(0).points.get(0);
		LatLng last = map.polylines.get(0).points.get(map.polylines.get(0).points.size() - 1);
		assertEquals(10.77, first.latitude, 1e-5);
		assertEquals(106.70, first.longitude, 1e-5);
		assertEquals(10.78, last.latitude, 1e-5);
		assertEquals(106.71, last.longitude, 1e-5);
		assertEquals(View.GONE, a.findViewById(R.id.rlLocation).getVisibility());
		// The own-position marker fills the card with the my-position title, the home address and
		// the own-location icon. Its info button opens a plain dialog holding the address, not the
		// wifi info fragment.
		map.onMarkerClickListener.onMarkerClick(map.markers.get(0));
		assertEquals(a.getString(R.string.textviewMyPosition), text(a, R.id.tvName));
		assertEquals("1 Home St", text(a, R.id.tvAddress));
		assertTrue(cardIconIs(a, R.drawable.ic_my_location));
		a.findViewById(R.id.ibInfo).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogBody)).getText().toString().contains("1 Home St"));
	}

	// Map style rows set the map type, kept for the next map; back closes the settings first, then the map.
	@Test
	public void mapStyleIsKeptAndBackCloses() {
		MapActivity a = startMap();
		ListView lvSettings = (ListView) a.findViewById(R.id.lvSettings);
		// types[0] is never read; the loop starts at 1, so types[i] is the map type expected for
		// settings row i.
		int[] types = {0, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID};
		for (int i = 1; i < types.length; i++) {
			// The settings panel is opened before each row tap, and each tap must set the type and
			// hide the panel again.
			a.findViewById(R.id.ibSettings).performClick();
			lvSettings.performItemClick(null, i, i);
			assertEquals(types[i], map(a).mapType);
			assertEquals(View.GONE, a.findViewById(R.id.rlSettings).getVisibility());
		}
		// Built without an intent, b still opens with hybrid, the last type picked in a, so the
		// choice outlives the activity that made it.
		MapActivity b = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(b).mapType);
		b.findViewById(R.id.ibSettings).performClick();
		// The first back key only closes the open settings panel; the second finishes b.
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, b.findViewById(R.id.rlSettings).getVisibility());
		assertFalse(b.isFinishing());
		b.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		// The header's left button finishes a directly, without the back key.
		a.findViewById(R.id.ibHeaderLeft).performClick();
		assertTrue(a.isFinishing());
	}

	// My-location centres the camera on the own position at the zoom the map opened with.
	@Test
	public void myLocationCentresCamera() throws Exception {
		MapActivity a = startMapWithWifis();
		GoogleMap map = map(a);
		// The zoom is taken at start, so the check below shows that the my-location button keeps
		// it unchanged (delta 0).
		float zoom = map.cameraZoom;
		// Marker 1 is Cafe; clicking it moves the camera to Cafe's latitude before the button
		// moves it back.
		map.onMarkerClickListener.onMarkerClick(map.markers.get(1));
		assertEquals("Cafe", text(a, R.id.tvName));
		assertEquals(10.771, map.cameraTarget.latitude, 1e-9);
		a.findViewById(R.id.ivMyLocation).performClick();
		assertEquals(10.77, map.cameraTarget.latitude, 1e-9);
		assertEquals(106.70, map.cameraTarget.longitude, 1e-9);
		assertEquals(zoom, map.cameraZoom, 0);
	}

	// Server unreachable: reload shown and side list opened; reload with the server back lists the wifis.
	@Test
	public void unreachableServerThenReload() throws Exception {
		// Stopped before the map starts, so its first wifi request fails and the reload view
		// appears.
		server.stop();
		MapActivity a;
		try {
			a = startMap();
			waitFor(() -> a.findViewById(R.id.rlReLoad).getVisibility() == View.VISIBLE);
		} finally {
			server = StubServer.start();
		}
		// The failed load must also leave the side list open.
		assertTrue(isListOpen(a));
		// One wifi is stored before the reload, so success shows as one row, a hidden reload view
		// and two markers (own position plus Cafe).
		ServerConnector.insertWifis("Cafe", "aa:01", "pw1", "2", "10.771", "106.701", "2 Cafe St", "bob");
		a.findViewById(R.id.btReload).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lvRight);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.rlReLoad).getVisibility());
		assertEquals(2, map(a).markers.size());
	}

	// No wifis on the server: the side list shows the empty text.
	@Test
	public void noWifisShowsEmptyText() throws Exception {
		MapActivity a = startMap();
		// An empty answer fills the empty-list text, and the side list is expected open as in the
		// failure case.
		waitFor(() -> text(a, R.id.tvEmptyListRight).equals(a.getString(R.string.textviewWifiEmpty)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmptyListRight).getVisibility());
		assertTrue(isListOpen(a));
	}

	// Directions when the route can't be had: toast, no line.
	@Test
	public void directionsWithoutRouteToasts() throws Exception {
		MapActivity a = startMapWithWifis();
		((ListView) a.findViewById(R.id.lvRight)).performItemClick(null, 0, 0);
		// The server is stopped only after the Cafe row opens the card, so just the route request
		// fails. The result must be the toast and no polyline.
		server.stop();
		try {
			a.findViewById(R.id.ibDirection).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			server = StubServer.start();
		}
		assertEquals(a.getString(R.string.toastCannotGetTheDirection), toast());
		assertTrue(map(a).polylines.isEmpty());
	}
}
