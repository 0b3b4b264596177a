// Stand-in for Google Play Services (maps), used because the real library can't be had here.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	public LatLng position;
	public String title;
	public String snippet;
	public BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
