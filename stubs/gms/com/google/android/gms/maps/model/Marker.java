// Stand-in for Google Play Services (maps), used because the real library can't be had here.
package com.google.android.gms.maps.model;

public class Marker {

	public final LatLng position;
	public final String title;
	public final String snippet;
	public final BitmapDescriptor icon;

	public Marker(LatLng position, String title, String snippet, BitmapDescriptor icon) {
		this.position = position;
		this.title = title;
		this.snippet = snippet;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}
}
