/*
 * Reports whether a service is running by comparing a full class name against each entry in the
 * system's list of running services.
 */
package com.torbetia.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The ServiceUtils
 */
public class ServiceUtils {

	public static boolean isServiceLive(Context context, String serviceName) {
		boolean isLive = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 services are listed, so a match beyond that count returns false.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(100)) {
			String className = service.service.getClassName();
			if (serviceName.equals(className)) {
				isLive = true;
				break;
			}
		}
		return isLive;
	}

}
