// Stand-in for Google Play Services (ads), used because the real library can't be had here: the stand-in ads never fire these.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
