/*
 * Robolectric tests for the helper library's clipboard, toast, dialog, dialog-fragment, settings,
 * service-check and logging helpers, run against a plain FragmentActivity rather than the app's
 * screens. Each test calls a static helper and checks the outcome through Robolectric shadows: the
 * latest toast or dialog, the clipboard, the fragment manager, the ActivityManager's service list
 * and the captured log. toastText idles the main looper first, since a toast shown through the
 * main looper appears only after it runs.
 */
package com.torbetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.controllers.ClipboardController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.ToastController;
import com.torbetia.settings.AppSettings;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.LogUtils;
import com.torbetia.utils.ServiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private FragmentActivity activity;

	@Before
	public void setUp() {
		// A fresh resumed activity is built before each test, so dialogs and fragments do not
		// carry over.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@Test
	public void copyPutsTextInClipboardAndToasts() {
		// Empty text neither copies nor toasts, so no toast exists yet.
		ClipboardController.copy(activity, "");
		assertNull(ShadowToast.getLatestToast());
		ClipboardController.copy(activity, "ssid: Cafe");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ssid: Cafe", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The toast confirms the copy with the library's own string.
		assertEquals(activity.getString(R.string.toastCopiedToClipboard), toastText());
	}

	@Test
	public void longToastShowsMessage() {
		ToastController.vToastLong(activity, "Saved");
		assertEquals("Saved", toastText());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void loadingDialogShowsMessageAndDismisses() {
		// The loading dialog shows its message in tvDialogLoading and is closed by a separate
		// static call rather than through the dialog object.
		DialogController.vDialogLoadingShow(activity, "Wait", false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Wait", text(dialog, R.id.tvDialogLoading));
		DialogController.vDialogLoadingDismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void normalDialogShowsTextsAndRunsOk() {
		boolean[] ok = new boolean[1];
		// The OK label "Yes" and the cancel label "No" are passed separately; only the cancel
		// button's text is checked.
		DialogController.vDialogNormal(activity, "Title", "Body", true, v -> ok[0] = true, "Yes", "No");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Title", text(dialog, R.id.tvDialogTitle));
		assertEquals("Body", text(dialog, R.id.tvDialogBody));
		assertEquals("No", text(dialog, R.id.btDialogCancel));
		dialog.findViewById(R.id.btDialogOk).performClick();
		assertTrue(ok[0]);
		DialogController.vDialogNormalDismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void okCancelDialogRunsBothListeners() {
		StringBuilder clicks = new StringBuilder();
		// The order of "okcancel" shows OK ran its listener first and the dialog still handled the
		// cancel click afterwards.
		DialogController.vDialogOkCancel(activity, "T", "B", false, v -> clicks.append("ok"), v -> clicks.append("cancel"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btDialogOk).performClick();
		dialog.findViewById(R.id.btDialogCancel).performClick();
		assertEquals("okcancel", clicks.toString());
	}

	@Test
	public void confirmDialogClosesOnOk() {
		DialogController.vDialogConfirm(activity, "Position", "Here", true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Here", text(dialog, R.id.tvDialogBody));
		// The confirm dialog closes itself on OK without any listener.
		dialog.findViewById(R.id.btDialogOk).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogFragmentShownOnlyOnce() {
		FragmentManager fm = activity.getSupportFragmentManager();
		// The check is true while no fragment with that tag exists, false once one is shown, and
		// true again after vCloseDialogFragment. Each commit runs only after
		// executePendingTransactions.
		assertTrue(DialogUtils.isEnableShowDialogFragment(fm, "D"));
		new DialogFragment().show(fm, "D");
		fm.executePendingTransactions();
		assertFalse(DialogUtils.isEnableShowDialogFragment(fm, "D"));
		DialogUtils.vCloseDialogFragment(fm, "D");
		fm.executePendingTransactions();
		assertTrue(DialogUtils.isEnableShowDialogFragment(fm, "D"));
	}

	@Test
	public void appSettingsDefaultsAndSaves() {
		// These are the defaults on fresh preferences: touch button on, full screen, rotation and
		// the clicked flag off.
		assertTrue(AppSettings.isEnableTouchButton(activity));
		assertFalse(AppSettings.isEnableFullScreen(activity));
		assertFalse(AppSettings.isEnableRotateScreen(activity));
		assertFalse(AppSettings.isClickedButtonTouch(activity));
		AppSettings.vSaveEnableTouchButton(activity, false);
		AppSettings.vSaveEnableFullScreen(activity, true);
		// Marks the touch button as clicked, which isClickedButtonTouch then reports.
		AppSettings.vUpdateIsClickedButtonTouch(activity);
		assertFalse(AppSettings.isEnableTouchButton(activity));
		assertTrue(AppSettings.isEnableFullScreen(activity));
		assertTrue(AppSettings.isClickedButtonTouch(activity));
	}

	@Test
	public void serviceLiveWhenRunning() {
		String name = "com.ralnetec.wififreecommunity.services.PhotoShareService";
		// With no running services listed in the shadow ActivityManager, the service is not live;
		// after its ComponentName is listed, it is.
		assertFalse(ServiceUtils.isServiceLive(activity, name));
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(activity.getPackageName(), name);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		assertTrue(ServiceUtils.isServiceLive(activity, name));
	}

	@Test
	public void logWritesNullForNull() {
		// LogUtils writes under the tag "LogUtils": e logs at ERROR level and writes null as the
		// text "null"; i's message comes second.
		LogUtils.e(null);
		LogUtils.i("started");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogUtils");
		assertEquals(Log.ERROR, logs.get(0).type);
		assertEquals("null", logs.get(0).msg);
		assertEquals("started", logs.get(1).msg);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String toastText() {
		shadowOf(Looper.getMainLooper()).idle();
		// The toast uses a custom view, so its text is read from tvToast inside that view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
	}
}
