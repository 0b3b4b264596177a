/*
 * Shows toasts built from a custom layout and centred on screen, in short or long duration. The
 * remaining helpers each show a fixed error string resource and use the short duration.
 */
package com.torbetia.controllers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.R;

public class ToastController {
	
	public static void vToastShort(Activity activity, String msg){
		// Inflated with no parent because the view is handed to the Toast rather than added to a
		// layout.
		View layout = activity.getLayoutInflater().inflate(R.layout.ui_toast, null);

		// set a message
		TextView text = (TextView) layout.findViewById(R.id.tvToast);
		text.setText(msg);
		Toast toast = new Toast(activity);
		// Centred with zero offsets instead of at the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	public static void vToastLong(Activity activity, String msg){
		View layout = activity.getLayoutInflater().inflate(R.layout.ui_toast, null);

		// set a message
		TextView text = (TextView) layout.findViewById(R.id.tvToast);
		text.setText(msg);
		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	public static void vToastCannotConnectToServer(Activity activity){
		// Each of these helpers resolves its message from resources at call time, so the text
		// follows the device locale.
		vToastShort(activity, activity.getString(R.string.toastErrorCannotConnectToServer));
	}
	
	public static void vToastNoInternet(Activity activity){
		vToastShort(activity, activity.getString(R.string.toastErrorNoInternet));
	}
	
	public static void vToastSDCardNotOK(Activity activity){
		vToastShort(activity, activity.getString(R.string.toastErrorSDCard));
	}
	
	public static void vToastErrorGeneral(Activity activity){
		vToastShort(activity, activity.getString(R.string.toastErrorGeneral));
	}
	
}
