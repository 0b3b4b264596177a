/*
 * Reads the activity window's fullscreen flag and the default display's size in pixels.
 */
package com.torbetia.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	public static boolean isFullScreen(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		// Masks out that one bit, so other window flags set alongside FLAG_FULLSCREEN don't change
		// the result.
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	public static int getScreenWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// A new DisplayMetrics is filled by the default display on every call, so nothing is
		// cached between calls.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
