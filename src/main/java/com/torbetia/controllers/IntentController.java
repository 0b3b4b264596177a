/*
 * Starts share, browser and store intents from an activity. Store links go through vOpenStore,
 * which tries the market: URI first and falls back to the web page when no installed activity
 * handles it. vShareApp and vFeedback build the same package-based links from the app's own
 * package name.
 */
package com.torbetia.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torbetia.utils.AppUtils;

import java.io.File;

public class IntentController {
	/**
	 * Each market: prefix has a matching web prefix, and the same package name is appended to
	 * both, so the two forms must stay in step.
	 */
	private static final String marketDetails = "market://details?id=";
	private static final String webDetails = "http://play.google.com/store/apps/details?id=";
	private static final String marketSearchPub = "market://search?q=pub:RalneTec";
	private static final String webSearchPub = "http://play.google.com/store/search?q=pub:RalneTec";

	public static void vShareText(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser is titled with the subject and lets the user pick the receiving app each
		// time.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static void vSharePhoto(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, AppUtils.getAppName(activity)));
	}

	public static void vShareApp(Activity activity) {
		// Shares the web link rather than the market: one, which any browser can open.
		vShareText(activity, AppUtils.getAppName(activity), webDetails + activity.getPackageName());
	}

	public static void vOpenUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void vOpenAppOnGooglePlay(Activity activity, String appPackage) {
		vOpenStore(activity, marketDetails + appPackage, webDetails + appPackage);
	}

	public static void vAdsSoftware(Activity activity) {
		vOpenStore(activity, marketSearchPub, webSearchPub);
	}

	public static void vFeedback(Activity activity) {
		vOpenAppOnGooglePlay(activity, activity.getPackageName());
	}

	private static void vOpenStore(Activity activity, String marketUrl, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		// resolveActivity returns null when nothing handles the market: URI, for example on a
		// device with no store app, so the web URL is started instead.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
		}
		activity.startActivity(intent);
	}
}
