// Stand-in for Google Play Services (maps), used because the real library can't be had here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	public final LatLng target;
	/** null: keep the zoom the map has. */
	public final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
