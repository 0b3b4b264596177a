/*
 * Gates and shows ads. A boolean stored in shared preferences decides whether leaving goes through
 * the exit dialog or finishes the activity at once. A separate helper loads an AdMob interstitial
 * and shows it as soon as it loads. The flag starts enabled.
 */
package com.torbetia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torbetia.R;
import com.torbetia.controllers.DialogController;
import com.torbetia.utils.NetworkUtils;

public class RalneTecAds {

	private static String TAG = "HDAdvertising";
	/**
	 * Preference key inside the file named by TAG. A missing value reads as true.
	 */
	private static String keyAds = "keyAds";
	
	public static void vAdsMoreSoftwareWhenExit(Activity mActivity, InterstitialAd inAds){
		// The exit dialog needs both conditions. With the flag off or no connection, the activity
		// just finishes and inAds is not shown.
		if(isKeyAdsEnable(mActivity) && NetworkUtils.isInternetConnected(mActivity)){
			DialogController.vDialogExit(mActivity, inAds);
		} else {
			mActivity.finish();
		}
	}
	
	public static void vDisableKeyAdsEnable(Context context){
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// commit writes synchronously, so a later isKeyAdsEnable call sees false.
		editor.putBoolean(keyAds, false).commit();
	}
	
	private static boolean isKeyAdsEnable(Context context){
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return prefs.getBoolean(keyAds, true);
	}
	
	public static void vInitAdmobInterstitial(Context context){
	    final InterstitialAd mInterstitial = new InterstitialAd(context);
	    mInterstitial.setAdUnitId(context.getString(R.string.adsIdInterstitial));
	    mInterstitial.loadAd(new AdRequest.Builder().build());
	    mInterstitial.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				// The ad is shown from its own load callback, so it appears whenever loading
				// finishes.
				if(mInterstitial.isLoaded()) {
	                mInterstitial.show();
	            }
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
	    });
	}
}
