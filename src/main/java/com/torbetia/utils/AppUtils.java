/*
 * Package-manager lookups about installed apps and this app's own label and icon.
 */
package com.torbetia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	public static boolean isAppInstalled(Context context, String appPackage) {
		try {
			// Flags 0 asks for no extra detail; only the exception for an unknown package matters
			// here.
			context.getPackageManager().getPackageInfo(appPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static int getAppIcon(Context context) {
		// The icon's resource id, 0 when the app declares none.
		return context.getApplicationInfo().icon;
	}
}
