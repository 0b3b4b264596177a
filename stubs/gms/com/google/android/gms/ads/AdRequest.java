// Stand-in for Google Play Services (ads), used because the real library can't be had here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
