/*
 * Formats today as eight digits, year then month then day, with Locale.US so the digits don't
 * depend on the device's default locale.
 */
package com.torbetia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
