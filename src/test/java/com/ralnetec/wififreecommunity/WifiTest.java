/*
 * Tests the wifi share and update forms (grid entry 2), the nearby-wifi finder (entry 0) and their
 * error paths. Robolectric shadows fake a connected wifi named Cafe with a fixed BSSID.
 * startOnWifi sets up connectivity and the wifi info, then waits for the app's wifi check to
 * finish. The form's fields go to the test server, whose wifis list is read back. The tests rely
 * on static MainActivity fields (isInited, isUpdate, lat, lon, wifiPasswordUpdate) as the app's
 * shared state, and ServerConnector.insertWifis seeds records before the app asks for them.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WifiTest extends AppTestBase {
	/**
	 * The BSSID that both the fake connection and the seeded server records use.
	 */
	private static final String BSSID = "aa:bb:cc:dd:ee:ff";

	@Test // job 5 then job 2: an unknown wifi is shared, then found nearby with its distance
	public void shareUnknownWifiThenFindIt() throws Exception {
		MainActivity a = startOnWifi();
		assertFalse(MainActivity.isUpdate);
		// The share form takes its latitude and longitude from these static fields, and they come
		// back unchanged in the stored record.
		MainActivity.lat = 21.0285;
		MainActivity.lon = 105.8542;
		Dialog d = open(a, 2, "DialogWifiShare");
		assertEquals("Cafe", text(d.findViewById(R.id.tvWifiHeaderSSID)));
		fill(d, R.id.etWifiUserCreate, "secret", "12 Hang Bac", "Lan");
		((Spinner) d.findViewById(R.id.spWifiType)).setSelection(1);
		d.findViewById(R.id.ibHeaderRight).performClick();
		waitFor(() -> MainActivity.isUpdate);
		// The spinner stores its position plus one: selection 1 becomes type "2". The update test
		// agrees, where "3" shows as position 2 and position 3 is saved as "4".
		assertEquals("Cafe " + BSSID + " secret 2 21.0285 105.8542 12 Hang Bac Lan", fields(server.wifis.get(0), "wifiSSID",
				"wifiBSSID", "wifiPassword", "wifiType", "wifiLatitude", "wifiLongitude", "wifiAddress", "wifiUserCreate"));
		assertEquals("secret", MainActivity.wifiPasswordUpdate);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("DialogWifiShare"));
		// 0.001 degree of latitude is about 0.001 × 111,195 m, roughly 111.2 m, which the finder
		// shows as "111 m".
		MainActivity.lat += 0.001;
		// The finder's list sits inside a PullToRefreshListView, and getRefreshableView gives the
		// ListView that holds the adapter.
		ListView list = ((PullToRefreshListView) open(a, 0, "DialogFindWifi").findViewById(R.id.lvData)).getRefreshableView();
		// The wait ends only once the adapter holds at least one row beyond its header and footer
		// views.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Cafe", text(row.findViewById(R.id.tvWifiSSID)));
		assertEquals("111 m", text(row.findViewById(R.id.tvWifiDistance)));
	}

	@Test // job 5: a known wifi opens the update form filled from the server, and the change is stored
	public void updateKnownWifi() throws Exception {
		// Seeding the BSSID before start makes the check find a known wifi, so entry 2 opens the
		// update form instead of the share form.
		ServerConnector.insertWifis("Cafe", BSSID, "old", "3", "21.0", "105.8", "1 Pho Hue", "Minh");
		MainActivity a = startOnWifi();
		Dialog d = open(a, 2, "DialogWifiUpdate");
		Spinner type = d.findViewById(R.id.spWifiType);
		assertEquals("old", text(d.findViewById(R.id.etWifiPassword)));
		assertEquals(2, type.getSelectedItemPosition());
		fill(d, R.id.etWifiUserUpdate, "new", "2 Pho Hue", "Lan");
		type.setSelection(3);
		d.findViewById(R.id.ibHeaderRight).performClick();
		waitFor(() -> "new".equals(MainActivity.wifiPasswordUpdate));
		// wifiUserUpdate takes the new name, while wifiUserCreate keeps the original sharer.
		assertEquals("new 4 2 Pho Hue Lan Minh", fields(server.wifis.get(0), "wifiPassword", "wifiType", "wifiAddress",
				"wifiUserUpdate", "wifiUserCreate"));
	}

	@Test // not on wifi: a dialog offers the wifi settings
	public void notOnWifiOffersSettings() {
		// Without the faked wifi connection, entry 2 offers a dialog whose OK opens the system
		// wifi settings screen.
		MainActivity a = startMain();
		((GridView) a.findViewById(R.id.gv)).performItemClick(null, 2, 2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.textviewNotConnectWifi), text(d.findViewById(R.id.tvDialogTitle)));
		d.findViewById(R.id.btDialogOk).performClick();
		assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // the wifi check has not answered yet: "waiting" toast, no form
	public void checkNotFinishedToastsWaiting() throws Exception {
		MainActivity a = startOnWifi();
		// This starts a new check whose answer is still pending, so the grid click only toasts.
		// The final wait lets that check finish inside this test.
		MainActivity.vWifiCheck();
		((GridView) a.findViewById(R.id.gv)).performItemClick(null, 2, 2);
		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.toastWaitingForCheckWifiConnection), R.id.tvToast));
		assertNull(a.getSupportFragmentManager().findFragmentByTag("DialogWifiShare"));
		waitFor(() -> MainActivity.isInited);
	}

	@Test // empty address, name or password: shake and toast; an open wifi is sent without its password
	public void emptyFieldsShakeAndOpenWifiSendsNoPassword() throws Exception {
		MainActivity a = startOnWifi();
		Dialog d = open(a, 2, "DialogWifiShare");
		// All three fields empty: the first send is rejected for the address and the name, each
		// shaking its field and toasting.
		fill(d, R.id.etWifiUserCreate, "", "", "");
		EditText password = d.findViewById(R.id.etWifiPassword), address = d.findViewById(R.id.etWifiAddress),
				name = d.findViewById(R.id.etWifiUserCreate);
		View send = d.findViewById(R.id.ibHeaderRight);
		send.performClick();
		assertNotNull(address.getAnimation());
		assertNotNull(name.getAnimation());
		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.toastTypeAddress), R.id.tvToast));
		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.toastTypeName), R.id.tvToast));
		address.setText("3 Ly Quoc Su");
		name.setText("Lan");
		// With the address and name filled, the next send reaches the password check.
		send.performClick();
		assertNotNull(password.getAnimation());
		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.toastTypePassword), R.id.tvToast));
		password.setText("typed");
		// Ticking the open-wifi box disables the password field, and the record is sent with an
		// empty password even though text was typed.
		d.findViewById(R.id.cbOpenWifi).performClick();
		assertFalse(password.isEnabled());
		send.performClick();
		waitFor(() -> MainActivity.isUpdate);
		assertEquals("", server.wifis.get(0).get("wifiPassword"));
	}

	@Test // the BSSID was shared meanwhile: the server's message is shown and the form stays
	public void alreadySharedShowsServerMessage() throws Exception {
		MainActivity a = startOnWifi();
		Dialog d = open(a, 2, "DialogWifiShare");
		fill(d, R.id.etWifiUserCreate, "pw", "4 Hang Gai", "Lan");
		// The BSSID is inserted after the share form opened, so the server refuses the share. The
		// list keeps one record and the form stays open.
		ServerConnector.insertWifis("Cafe", BSSID, "pw", "1", "21.0", "105.8", "4 Hang Gai", "Minh");
		d.findViewById(R.id.ibHeaderRight).performClick();
		waitFor(() -> ShadowToast.showedCustomToast("This wifi was shared already", R.id.tvToast));
		assertEquals(1, server.wifis.size());
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("DialogWifiShare"));
	}

	private static MainActivity startOnWifi() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the typed and the active network info report wifi, so any lookup the app makes sees
		// a connected wifi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		MainActivity a = startMain();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Cafe");
		shadowOf(info).setBSSID(BSSID);
		shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// isInited is cleared before the broadcast, so the wait below ends on the check that this
		// broadcast starts, which sees the Cafe connection info.
		MainActivity.isInited = false;
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> MainActivity.isInited);
		return a;
	}

	private static Dialog open(MainActivity a, int entry, String tag) {
		((GridView) a.findViewById(R.id.gv)).performItemClick(null, entry, entry);
		// Running pending transactions makes the shown fragment findable by tag. An absent tag
		// gives null and then a NullPointerException.
		a.getSupportFragmentManager().executePendingTransactions();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void fill(Dialog d, int nameId, String password, String address, String name) throws Exception {
		EditText etAddress = d.findViewById(R.id.etWifiAddress);
		// A placeholder is set first, so the wait ends only after the app has written the field;
		// the typed address then cannot be overwritten by that write.
		etAddress.setText("?");
		waitFor(() -> etAddress.length() == 0); // the app's own fill from the position came (the geocoder knows none)
		etAddress.setText(address);
		((EditText) d.findViewById(R.id.etWifiPassword)).setText(password);
		((EditText) d.findViewById(nameId)).setText(name);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String fields(Map<String, String> wifi, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// Values are joined by single spaces; a missing key appears as "null".
			sb.append(sb.length() > 0 ? " " : "").append(wifi.get(key));
		}
		return sb.toString();
	}
}
