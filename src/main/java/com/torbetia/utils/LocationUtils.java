/*
 * True when either the GPS or the network location provider is switched on, whether or not a fix
 * exists.
 */
package com.torbetia.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

	public static boolean isEnableLocationService(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
