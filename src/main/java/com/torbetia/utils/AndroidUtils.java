/*
 * Returns the running device's API level, for comparison with Build.VERSION_CODES values.
 */
package com.torbetia.utils;

import android.os.Build;

public class AndroidUtils {

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}
}
