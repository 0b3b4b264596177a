package com.torbetia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The Class DialogUtils.
 */
@SuppressLint("InlinedApi")
public class DialogUtils {

    /**
     * Gets the new dialog.
     * 
     * @param activity
     *            the activity
     * @return the new dialog
     */
    public static Dialog getNewDialog(Activity activity) {
        Dialog dialog = null;
        if (ScreenUtils.isFullScreen(activity)) {
            if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
                dialog = new Dialog(activity,
                        android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            } else {
                dialog = new Dialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
        } else {
            if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
                dialog = new Dialog(activity,
                        android.R.style.Theme_Holo_Light_NoActionBar);
            } else {
                dialog = new Dialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar);
            }

        }
        return dialog;
    }

    public static Dialog getNewDialogTranslucent(Activity activity) {
        Dialog dialog = null;
        if (ScreenUtils.isFullScreen(activity)) {
            dialog = new Dialog(activity,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            dialog = new Dialog(activity,
                    android.R.style.Theme_Translucent_NoTitleBar);
        }
        return dialog;
    }
    
    /**
     * Checks if is enable show dialog fragment.
     *
     * @param fragmentManager the fragment manager
     * @param tagDialogFragment the tag dialog fragment
     * @return true, if is enable show dialog fragment
     */
    public static boolean isEnableShowDialogFragment(
            FragmentManager fragmentManager, String tagDialogFragment) {
        Fragment df = fragmentManager.findFragmentByTag(tagDialogFragment);
        if (df == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * V close dialog fragment.
     *
     * @param fragmentManager the fragment manager
     * @param tagDialogFragment the tag dialog fragment
     */
    public static void vCloseDialogFragment(FragmentManager fragmentManager,
            String tagDialogFragment) {
        Fragment prev = fragmentManager.findFragmentByTag(tagDialogFragment);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }
}
