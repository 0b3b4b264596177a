/*
 * Sets up the global Universal Image Loader only when UniversalImageLoadTool.checkImageLoader()
 * returns false. It builds a configuration with an MD5-named, age-limited disc cache in the app
 * cache directory, then initializes the ImageLoader singleton with it.
 */
package com.torbetia.gallery.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	/**
	 * Maximum disc cache age in seconds: 15 * 24 * 60 * 60 = 1,296,000, which is 15 days.
	 */
	private static final long discCacheLimitTime = 15 * 24 * 60 * 60L;

	public static void checkImageLoaderConfiguration(Context context) {
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// LIFO order loads the most recently queued images first, and the memory cache keeps
			// one size per image.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(context), null,
									new Md5FileNameGenerator(),
									discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
	}
}
