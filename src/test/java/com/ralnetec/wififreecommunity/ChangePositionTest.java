/*
 * Tests choosing one's own position on the map. The change-position button leads to a confirmation
 * dialog, and a long press in ChangePositionActivity then sets MainActivity's static latitude and
 * longitude, closes the activity and updates the address line.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePositionTest extends AppTestBase {

	// Job 12: confirm, long press sets the own position, stops automatic updates, refreshes the address line, closes.
	@Test
	@Config(shadows = MainActivityTest.AddressGeocoder.class)
	public void longPressSetsOwnPosition() throws Exception {
		MainActivity main = startMain();
		TextView tvMyLocation = (TextView) main.findViewById(R.id.tvMyLocation);
		// Before any position is known, the address line shows the cannot-detect text.
		assertEquals(main.getString(R.string.textviewCannotDetectPosition), tvMyLocation.getText().toString());
		main.findViewById(R.id.ibChangePosition).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btDialogOk).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangePositionActivity.class.getName(), intent.getComponent().getClassName());
		// The activity is built from the intent the main activity started, so it gets the same
		// extras; the long press goes straight to the map's stored listener.
		ChangePositionActivity cp = Robolectric.buildActivity(ChangePositionActivity.class, intent).setup().get();
		((SupportMapFragment) cp.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.onMapLongClickListener.onMapLongClick(new LatLng(21.03, 105.85));
		assertTrue(cp.isFinishing());
		assertEquals(21.03, MainActivity.lat, 0);
		assertEquals(105.85, MainActivity.lon, 0);
		// The address line changes asynchronously, so the test waits for the text.
		waitFor(() -> tvMyLocation.getText().toString().equals("Street 21.03, Town"));
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(1);
		moved.setLongitude(2);
		// A GPS fix at (1, 2) arriving afterwards is expected to leave lat at 21.03.
		main.onLocationChanged(moved);
		assertEquals(21.03, MainActivity.lat, 0);
	}
}
