/*
 * Drives MainActivity under Robolectric and checks its menu grid, the user card, the position line
 * and the back-key exit flow. Most tests start the activity through startMain; the position tests
 * build it with an ActivityController instead, so the LocationManager shadow can be primed before
 * setup runs. AddressGeocoder replaces Geocoder lookups only in the test that lists it in @Config,
 * so the expected position text can be built from the latitude. The helpers at the end read a
 * drawable's resource id, build GPS locations and encode solid-colour PNGs for the server's
 * uploads map.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.wififreecommunity.adapters.MainItem;
import com.ralnetec.wififreecommunity.utils.UserSigned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the avatar test needs when it reads
 * colours and alpha.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

	/** The host's geocoder: an address of two lines naming the latitude. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Ignores lon and max and returns one address for any call; for location(10) the test
		 * expects the two lines joined as "Street 10.0, Town".
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.US);
			// String concatenation prints the double, so a latitude of 10 becomes "10.0", as the
			// expected texts below assume.
			a.setAddressLine(0, "Street " + lat);
			a.setAddressLine(1, "Town");
			return Collections.singletonList(a);
		}
	}

	@Test
	public void startShowsSixEntries() {
		MainActivity activity = startMain();
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		assertEquals(6, gv.getAdapter().getCount());
		assertEquals(activity.getString(R.string.textviewFindWifi), ((MainItem) gv.getAdapter().getItem(0)).title);
		assertEquals(activity.getString(R.string.textviewGreatApp), ((MainItem) gv.getAdapter().getItem(5)).title);
	}

	/**
	 * With no saved user, both views hold resource drawables, so the check compares resource ids
	 * rather than pixels.
	 */
	@Test
	public void guestCardShowsBlankCoverAndLauncherAvatar() {
		MainActivity activity = startMain();
		assertEquals(R.drawable.pixel, resId(((ImageView) activity.findViewById(R.id.ivCover)).getDrawable()));
		assertEquals(R.drawable.ic_launcher, resId(((ImageView) activity.findViewById(R.id.ivAvatar)).getDrawable()));
	}

	@Test
	public void signedInCardLoadsCoverAndRoundAvatar() throws Exception {
		// The keys match the paths of the cover and avatar URLs saved below; the assertions then
		// expect red from the cover and blue from the avatar.
		server.uploads.put("/upload/user_cover/c.png", png(Color.RED));
		server.uploads.put("/upload/user_avatar/a.png", png(Color.BLUE));
		// Saving the user before startMain makes the activity build the signed-in card; the
		// trailing empty strings fill the remaining profile fields.
		UserSigned.vSaveUserInfo(RuntimeEnvironment.getApplication(), "1", "ann", "pw", "Ann", "http://photos.example/upload/user_cover/c.png",
				"http://photos.example/upload/user_avatar/a.png", "", "", "", "", "", "", "", "");
		MainActivity activity = startMain();
		ImageView ivCover = (ImageView) activity.findViewById(R.id.ivCover);
		ImageView ivAvatar = (ImageView) activity.findViewById(R.id.ivAvatar);
		// Picasso hands its results over after a delay on the (fake) clock
		waitFor(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			// The last check keeps polling while the avatar still shows the launcher icon, so a
			// BitmapDrawable alone does not end the wait.
			return ivCover.getDrawable() instanceof BitmapDrawable && ivAvatar.getDrawable() instanceof BitmapDrawable
					&& resId(ivAvatar.getDrawable()) != R.drawable.ic_launcher;
		});
		Bitmap avatar = ((BitmapDrawable) ivAvatar.getDrawable()).getBitmap();
		// The 40-pixel source ends up a third of the display width wide (integer division, so a
		// 480-pixel display gives 160). The transparent corner and blue centre show it was cut to
		// a circle.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, avatar.getWidth());
		assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
		assertEquals(Color.BLUE, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
		assertEquals(Color.RED, ((BitmapDrawable) ivCover.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	@Config(shadows = AddressGeocoder.class)
	public void positionLineShowsAddressAndFollowsUpdates() throws Exception {
		// Building without setup leaves the activity not yet created, so the GPS provider and its
		// last known location are in place before the activity first reads them.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(10));
		MainActivity activity = controller.setup().get();
		TextView tv = (TextView) activity.findViewById(R.id.tvMyLocation);
		waitFor(() -> tv.getText().toString().equals("Street 10.0, Town"));
		// simulateLocation reaches only registered listeners, so the line changing to latitude 20
		// shows that the activity keeps listening after the first fix.
		shadowOf(lm).simulateLocation(location(20));
		waitFor(() -> tv.getText().toString().equals("Street 20.0, Town"));
		// The activity itself is the registered listener, so it must be absent from the shadow's
		// listener list once destroy has run.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(activity));
	}

	@Test
	public void positionLineWithoutLocationService() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the line is expected to show the cannot-detect string right
		// after setup, with no waiting.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity activity = controller.setup().get();
		assertEquals(activity.getString(R.string.textviewCannotDetectPosition), ((TextView) activity.findViewById(R.id.tvMyLocation)).getText().toString());
	}

	@Test
	public void backKeyOnlineShowsExitDialog() {
		MainActivity activity = startMain();
		// While online, the back key opens a dialog instead of finishing the activity.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.btExit1).performClick();
		// The first button's started activity must carry this search URI. A second back key then
		// opens a new dialog, and its second button finishes the activity.
		assertEquals("http://play.google.com/store/search?q=pub:RalneTec", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btExit2).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyOfflineCloses() {
		MainActivity activity = startMain();
		// Clearing the active network makes the activity see no connection. The back key then
		// finishes at once, and no dialog is ever created.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Gives the resource id the drawable was created from, which lets the tests tell a placeholder
	 * from a loaded image.
	 */
	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static Location location(double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		// The longitude stays fixed; only the latitude varies, because that is what the geocoder
		// above prints.
		location.setLongitude(106);
		return location;
	}

	private static byte[] png(int color) {
		// A 40x40 ARGB_8888 bitmap filled with one colour. PNG is lossless, so the quality of 100
		// has no effect and the colour comes back exact.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
