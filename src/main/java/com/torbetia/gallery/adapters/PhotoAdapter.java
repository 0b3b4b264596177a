/*
 * Hands the recent-photo path between screens through shared preferences. vChoosePhotoCache starts
 * GalleryActivity, which saves the path it produced, and callers read it back afterwards with
 * getRecentPhotoPath.
 */
package com.torbetia.gallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torbetia.gallery.GalleryActivity;

public class PhotoAdapter {
	/**
	 * The class's simple name doubles as the name of the private preferences file.
	 */
	private static String TAG = PhotoAdapter.class.getSimpleName();
	private static String recentPhotoPath = "recentPhotoPath";

	public static void vChoosePhotoCache(Activity activity) {
		activity.startActivity(new Intent(activity, GalleryActivity.class));
	}

	public static void vSaveRecentPhotoPath(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(recentPhotoPath, photoPath);
		// commit writes synchronously, so a read right after sees the new path.
		editor.commit();
	}

	public static String getRecentPhotoPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Returns "" both when nothing was saved and after vResetRecentPhotoPath.
		return sp.getString(recentPhotoPath, "");
	}

	public static void vResetRecentPhotoPath(Context context) {
		vSaveRecentPhotoPath(context, "");
	}
}
