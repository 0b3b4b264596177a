/*
 * Reports whether the ImageLoader singleton has been initialised with a configuration yet.
 */
package com.torbetia.gallery.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
