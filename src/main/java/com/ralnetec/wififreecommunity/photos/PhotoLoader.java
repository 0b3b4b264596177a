/*
 * Shared Universal Image Loader options: a placeholder while an image loads, a broken-photo icon
 * on failure, and caching in both memory and disk.
 */
package com.ralnetec.wififreecommunity.photos;

import com.ralnetec.wififreecommunity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PhotoLoader {

	public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_photo_loading)
			.showImageOnFail(R.drawable.ic_photo_corrupt)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
