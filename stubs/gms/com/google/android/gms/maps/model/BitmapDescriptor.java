// Stand-in for Google Play Services (maps), used because the real library can't be had here.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	/** Drawable id for fromResource, 0 for a default marker. */
	public final int resourceId;
	/** Hue for defaultMarker. */
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
