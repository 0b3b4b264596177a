package com.torbetia.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torbetia.gallery.adapters.PhotoAdapter;
import com.torbetia.utils.FileUtils;

import java.io.File;

public class GalleryActivity extends Activity {
	private static final int requestPickPhoto = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestPickPhoto);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestPickPhoto && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			String originPath = PhotoProcess.getRealPhotoPathFromURI(this, data.getData());
			if (originPath != null && new File(originPath).isFile()) {
				String photoPath = PhotoProcess.getPathPhotoProcessed(this, FileUtils.folderCache, originPath);
				if (photoPath != null) {
					PhotoAdapter.vSaveRecentPhotoPath(this, photoPath);
				}
			}
		}
		finish();
	}
}
