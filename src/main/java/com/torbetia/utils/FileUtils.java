/*
 * Paths and checks for the app's folders on external storage, each built as folderSystem plus "/"
 * plus a relative folder name.
 */
package com.torbetia.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
	/**
	 * Resolved once, when the class loads; the cache folder, for example, is this plus "/" +
	 * folderMain + "/" + folderCache.
	 */
	public static String folderSystem = Environment.getExternalStorageDirectory().getPath();
	public static String folderMain = "WifiFreeCommunity";
	public static String folderCache = "Cache";
	public static String folderSavePhotos = "Photos";

	public static boolean isSDCardOK(String folder) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(folderSystem + "/" + folder);
		// mkdirs returns false when the folder already exists, so isDirectory keeps that case
		// true.
		return dir.mkdirs() || dir.isDirectory();
	}

	public static String getFileType(String path) {
		int dot = path.lastIndexOf('.');
		// Takes the text after the last dot only when that dot lies in the last path segment:
		// "a/b.jpg" gives "jpg", "a.b/c" gives "".
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}

	public static void vDeleteFolderCache() {
		File[] files = new File(folderSystem + "/" + folderMain + "/" + folderCache).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
