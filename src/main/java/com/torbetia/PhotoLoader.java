/*
 * Shows an image from a URL in an ImageView through the ImageLoader singleton.
 */
package com.torbetia;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbetia.gallery.utils.CheckImageLoaderConfiguration;

public class PhotoLoader {

	public static void loadPhotoOrigin(String url, ImageView iv, Activity activity) {
		// displayImage needs ImageLoader to be initialised, so the configuration check with the
		// activity runs first.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(activity);
		ImageLoader.getInstance().displayImage(url, iv);
	}
}
