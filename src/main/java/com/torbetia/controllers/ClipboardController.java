/*
 * Copies text to the system clipboard, using the legacy text API below Honeycomb and the ClipData
 * API from Honeycomb on, then confirms with a short toast.
 */
package com.torbetia.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.ClipboardManager;

import com.torbetia.R;
import com.torbetia.utils.AppUtils;
import com.torbetia.utils.TextUtils;

public class ClipboardController {
	
	@SuppressLint("NewApi")
	public static void copy(Activity mActivity, String mStr) {
		try {
			// Nothing is copied and no toast is shown when TextUtils.isStringNull reports the
			// string as unset. Any exception is printed and skips the toast.
			if(!TextUtils.isStringNull(mStr)){
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE); 
					clipboard.setText(mStr);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)  mActivity.getSystemService(Activity.CLIPBOARD_SERVICE); 
					// The clip is labelled with the app name from AppUtils.
					ClipData clip = ClipData.newPlainText(AppUtils.getAppName(mActivity), mStr);
				    clipboard.setPrimaryClip(clip);
				}
				ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastCopiedToClipboard));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
