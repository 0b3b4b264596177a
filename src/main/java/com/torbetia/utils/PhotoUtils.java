/*
 * Reads the bitmap behind an ImageView and asks the media scanner to index a saved file.
 */
package com.torbetia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

public class PhotoUtils {

	public static Bitmap getOriginBitmapFromImageView(ImageView iv) {
		// Needs the view to hold a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	public static void vUpdatePhotoToGallery(Context context, String path) {
		// Null MIME types leave the scanner to infer the type from the file, and the null callback
		// means no completion notice.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
