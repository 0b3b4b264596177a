// Stand-in for Google Play Services (maps), used because the real library can't be had here.
package com.google.android.gms.maps.model;

import java.util.List;

import com.google.android.gms.maps.GoogleMap;

public class Polyline {

	private final GoogleMap map;
	public final List<LatLng> points;
	public final float width;
	public final int color;

	public Polyline(GoogleMap map, List<LatLng> points, float width, int color) {
		this.map = map;
		this.points = points;
		this.width = width;
		this.color = color;
	}

	public void remove() {
		map.polylines.remove(this);
	}
}
