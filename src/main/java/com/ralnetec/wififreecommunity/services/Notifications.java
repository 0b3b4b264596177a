package com.ralnetec.wififreecommunity.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.torbetia.utils.AppUtils;

public class Notifications {
	public static int notificationSharing = 1;
	
	public static void vNotificationSharing(Context mContext,  int smallIcon, String message) {
		
		/* Create notifications */
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
	    mBuilder.setSmallIcon(smallIcon)
	        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), AppUtils.getAppIcon(mContext)))
	        .setContentTitle(AppUtils.getAppName(mContext))
	        .setTicker(message)
	        .setContentText(message)
	        .setAutoCancel(true);
	    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(pendingIntent);
		NotificationManager nM = ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		nM.notify(notificationSharing, mBuilder.build());
	}
	
	public static void vCancelNotificationAll(Context c) {
		NotificationManager nM = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		nM.cancelAll();
	}
}
