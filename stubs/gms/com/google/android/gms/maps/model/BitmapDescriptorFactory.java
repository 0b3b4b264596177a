// Stand-in for Google Play Services (maps), used because the real library can't be had here.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
