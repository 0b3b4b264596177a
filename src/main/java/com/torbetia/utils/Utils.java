/*
 * Shorter entry points that forward to FileUtils.isSDCardOK and ScreenUtils.getScreenWidth
 * unchanged.
 */
package com.torbetia.utils;

import android.app.Activity;

public class Utils {

	public static boolean isSDCardOK(String folder) {
		return FileUtils.isSDCardOK(folder);
	}

	public static int getScreenWidth(Activity activity) {
		return ScreenUtils.getScreenWidth(activity);
	}
}
