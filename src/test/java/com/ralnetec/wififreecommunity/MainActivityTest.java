package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.ralnetec.wififreecommunity.adapters.MainItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsSixEntries() {
		MainActivity activity = startMain();
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		assertEquals(6, gv.getAdapter().getCount());
		assertEquals(activity.getString(R.string.textviewFindWifi), ((MainItem) gv.getAdapter().getItem(0)).title);
		assertEquals(activity.getString(R.string.textviewGreatApp), ((MainItem) gv.getAdapter().getItem(5)).title);
	}
}
