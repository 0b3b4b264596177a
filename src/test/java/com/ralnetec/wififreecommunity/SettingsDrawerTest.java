/*
 * Robolectric tests that drive MainActivity's settings drawer and a few grid entries, then check
 * what each action left behind: the stored AppSettings flags, the drawer row's checkbox, the
 * floating button views held by the window manager, the dialogs shown and the intents started.
 * Each test starts the main screen through startMain and clicks a grid cell or a drawer row. It
 * then runs the main looper and reads results through Robolectric shadows. The helpers are static
 * and take the activity as an argument, so the tests share no fields.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes the Canvas calls in vDrawFrames really render into the bitmap, so the
 * drawer's draw passes actually run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDrawerTest extends AppTestBase {

	@Test
	public void settingsEntryOpensDrawerAndFloatingButtonRowTogglesIt() {
		MainActivity activity = startMain();
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		// Grid position 4 is the settings entry. The child at index 4 matches position 4 only
		// while the grid's first visible child is position 0.
		gv.performItemClick(gv.getChildAt(4), 4, 4);
		// The drawer counts as open only once its slide has finished, so frames are pumped before
		// isDrawerOpen is read.
		vDrawFrames(activity);
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(activity.findViewById(R.id.layoutLeft)));
		// With the touch button enabled by default, exactly one floating button view is in the
		// window manager, and it is visible.
		assertEquals(Arrays.asList(View.VISIBLE), touchButtons());
		// Drawer row 1 toggles the floating button. Turning it off removes the view from the
		// window manager, so the list comes back empty rather than holding a hidden view.
		clickRow(activity, 1);
		assertFalse(AppSettings.isEnableTouchButton(activity));
		assertFalse(isRowChecked(activity, 1));
		assertEquals(Arrays.asList(), touchButtons());
		// A second click restores the setting, the checkbox and a single visible view.
		clickRow(activity, 1);
		assertTrue(AppSettings.isEnableTouchButton(activity));
		assertTrue(isRowChecked(activity, 1));
		assertEquals(Arrays.asList(View.VISIBLE), touchButtons());
	}

	@Test
	public void fullScreenConfirmStoresFlagAndRestarts() {
		MainActivity activity = startMain();
		// Row 2 asks for confirmation in a dialog titled with the full-screen string before
		// changing anything.
		clickRow(activity, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.textviewEnableFullScreen), ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
		// OK stores the flag, finishes this activity and starts a new MainActivity.
		dialog.findViewById(R.id.btDialogOk).performClick();
		assertTrue(AppSettings.isEnableFullScreen(activity));
		assertTrue(activity.isFinishing());
		// getNextStartedActivity removes the intent it returns from the shadow's queue.
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void fullScreenCancelLeavesFlag() {
		MainActivity activity = startMain();
		clickRow(activity, 2);
		// Cancel only closes the dialog: the flag stays false and the activity keeps running.
		ShadowDialog.getLatestDialog().findViewById(R.id.btDialogCancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(AppSettings.isEnableFullScreen(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void greatAppsRowAndEntryOpenStoreSearch() {
		MainActivity activity = startMain();
		// Row 4 and grid cell 5 start the same store search. Because assertStarted consumes each
		// intent, the second check sees the grid's intent and not the row's intent again.
		clickRow(activity, 4);
		assertStarted(activity, Intent.ACTION_VIEW, "http://play.google.com/store/search?q=pub:RalneTec");
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		gv.performItemClick(gv.getChildAt(5), 5, 5);
		assertStarted(activity, Intent.ACTION_VIEW, "http://play.google.com/store/search?q=pub:RalneTec");
	}

	@Test
	public void shareAppRowSendsStoreLink() {
		MainActivity activity = startMain();
		// Row 5 wraps an ACTION_SEND in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		clickRow(activity, 5);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.ralnetec.wififreecommunity", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackConfirmOpensStorePage() {
		MainActivity activity = startMain();
		// Row 6 shows a feedback dialog; its OK both closes the dialog and opens the app's store
		// page.
		clickRow(activity, 6);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.textviewFeedback), ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
		dialog.findViewById(R.id.btDialogOk).performClick();
		assertFalse(dialog.isShowing());
		assertStarted(activity, Intent.ACTION_VIEW, "http://play.google.com/store/apps/details?id=com.ralnetec.wififreecommunity");
	}

	/** The screen's frames for a second: the drawer slides as it is drawn. */
	private static void vDrawFrames(MainActivity activity) {
		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws on a zero
		// width or height, so the window must already be laid out.
		View root = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 60 steps of 16 ms advance the looper clock by 960 ms, so animation callbacks run between
		// draws.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(frame));
		}
	}

	/**
	 * The child index equals the row position only while row 0 is the first visible row.
	 */
	private static void clickRow(MainActivity activity, int row) {
		ListView lv = (ListView) activity.findViewById(R.id.lvLeft);
		lv.performItemClick(lv.getChildAt(row), row, row);
		// Idling runs the work the click posted (dialogs, started intents, window changes) before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean isRowChecked(MainActivity activity, int row) {
		ListView lv = (ListView) activity.findViewById(R.id.lvLeft);
		// Passing a null convertView makes the adapter build a fresh row, so the checkbox reflects
		// the adapter's current data.
		return ((CheckBox) lv.getAdapter().getView(row, null, lv).findViewById(R.id.cbItem)).isChecked();
	}

	/** The visibility of each floating button view still in the window manager. */
	private static List<Integer> touchButtons() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<Integer> visibilities = new ArrayList<>();
		// The shadow lists every view added through addView. findViewById also matches the view
		// itself, so a root carrying that id counts too.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.layoutButtonTouch) != null) {
				visibilities.add(view.getVisibility());
			}
		}
		return visibilities;
	}

	private static void assertStarted(MainActivity activity, String action, String url) {
		// If nothing was started this returns null, and the next line fails with a
		// NullPointerException rather than an assertion message.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
