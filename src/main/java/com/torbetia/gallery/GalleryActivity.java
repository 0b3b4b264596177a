/*
 * Opens the system picker for one image, then stores the path of the processed picked photo as the
 * recent path and closes; it sets no layout of its own.
 */
package com.torbetia.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torbetia.gallery.adapters.PhotoAdapter;
import com.torbetia.utils.FileUtils;

public class GalleryActivity extends Activity {
	/**
	 * Request code that ties the picker's result back to this request.
	 */
	private static final int requestPickPhoto = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start, so a recreated activity does not open a second picker.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestPickPhoto);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The real file path is passed with the cache folder name to getPathPhotoProcessed, and
		// the path it returns is what gets stored.
		if (requestCode == requestPickPhoto && resultCode == RESULT_OK) {
			String originPath = PhotoProcess.getRealPhotoPathFromURI(this, data.getData());
			PhotoAdapter.vSaveRecentPhotoPath(this, PhotoProcess.getPathPhotoProcessed(this, FileUtils.folderCache, originPath));
		}
		// Finishes on every result, including a cancelled pick, which leaves the stored path
		// unchanged.
		finish();
	}
}
