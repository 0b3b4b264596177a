package com.torbetia.utils;

import android.util.Log;

/**
 * The Class LogUtils.
 */
public class LogUtils {

	/** The Constant TAG. */
	private static String TAG = LogUtils.class.getSimpleName();

	/**
	 * E.
	 * 
	 * @param msg
	 *            the msg
	 */
	public static void e(String msg) {
		if (TextUtils.isStringNull(msg)) {
			msg = "null";
		}
		Log.e(TAG, msg);

	}

	/**
	 * I.
	 * 
	 * @param msg
	 *            the msg
	 */
	public static void i(String msg) {
		if (TextUtils.isStringNull(msg)) {
			msg = "null";
		}
		Log.i(TAG, msg);

	}

}
