/*
 * Sets up one shared floating touch button and the activity's window options from values stored in
 * AppSettings. The constructor stores the Activity and FragmentManager in static fields and
 * applies orientation and fullscreen right away. onResume, onPause and vRefresh create or destroy
 * the TouchButton overlay according to the touch-button setting. The static show and hide methods
 * work on the same fields, so they only work after a constructor has run. vConfirmFullScreen flips
 * the fullscreen setting behind a confirm dialog and then restarts the app.
 */
package com.torbetia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;

import com.torbetia.controllers.DialogController;
import com.torbetia.dialogs.DialogAds;
import com.torbetia.settings.AppSettings;
import com.torbetia.utils.DialogUtils;

public class TorbeTia {

    /**
     * These are static, so every instance and the static methods share the Activity and
     * FragmentManager from the most recent constructor call.
     */
    private static Activity mActivity = null;
    private static FragmentManager mFragmentManager = null;

    public TorbeTia(Activity activity, FragmentManager fragmentManager) {
        mActivity = activity;
        mFragmentManager = fragmentManager;

        vRefreshScreen();
    }

    /**
     * Each path that creates a button first destroys the old one, so its overlay view is removed
     * before a new one is added and at most one is attached.
     */
    private static TouchButton mTouchButton = null;

    public void onResume() {

        if (AppSettings.isEnableTouchButton(mActivity)) {

            // The button is rebuilt only when DialogUtils.isEnableShowDialogFragment reports true
            // for the DialogAds tag, the same check the button makes before it opens that dialog.
            if (DialogUtils.isEnableShowDialogFragment(mFragmentManager,
                    DialogAds.class.getSimpleName())) {

                //huy
                if (mTouchButton != null) {
                    mTouchButton.onDestroy();
                }

                //new
                mTouchButton = new TouchButton(mActivity, mFragmentManager);
            }
        }
    }

    public void onPause() {

        // If the setting is off, nothing is torn down here; vRefresh handles removal when the
        // setting turns off.
        if (AppSettings.isEnableTouchButton(mActivity)) {

            if (mTouchButton != null) {
                mTouchButton.onDestroy();
                // The reference is cleared so later show or refresh calls do not remove the same
                // view a second time.
                mTouchButton = null;
            }
        }
    }

    /*
     * Show and hide button touch
     * */
    public static void vShowTouchButton() {
        //huy
        if (mTouchButton != null) {
            mTouchButton.onDestroy();
        }
        //new
        mTouchButton = new TouchButton(mActivity, mFragmentManager);
    }

    public static void vHideTouchButton() {
        if (mTouchButton != null) {
            mTouchButton.onDestroy();
            mTouchButton = null;
        }
    }

    /*refresh screen*/

    public void vRefresh() {
        // If the setting is on, this takes the same path as onResume; if it is off, any live
        // button is removed.
        if (AppSettings.isEnableTouchButton(mActivity)) {
            onResume();
        } else {
            if (mTouchButton != null) {
                mTouchButton.onDestroy();
                mTouchButton = null;
            }
        }
    }

    public void vRefreshScreen() {

        // rotate screen or not
        if (AppSettings.isEnableRotateScreen(mActivity)) {
            // SENSOR lets the device sensor choose the orientation; otherwise the activity is
            // locked to portrait.
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // full screen or not
        if (AppSettings.isEnableFullScreen(mActivity)) {

            // Passing the flag as both value and mask sets only that bit and leaves the other
            // window flags as they are.
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {

            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public void vRefreshScreenFull() {

        // Unlike vRefreshScreen, this checks for null and does not touch orientation.
        if (mActivity != null) {

            if (AppSettings.isEnableFullScreen(mActivity)) {

                mActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {

                mActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Static overload with the same logic, applied to the Activity passed in; the parameter hides
     * the static field of the same name.
     */
    public static void vRefreshScreen(Activity mActivity) {

        // rotate screen or not
        if (AppSettings.isEnableRotateScreen(mActivity)) {
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // full screen or not
        if (AppSettings.isEnableFullScreen(mActivity)) {

            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public static void vRefreshScreenFull(Activity mActivity) {
        if (mActivity != null) {
            if (AppSettings.isEnableFullScreen(mActivity)) {
                mActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                mActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /*ConfirmFullScreen*/

    public void vConfirmFullScreen() {

        // Shows a cancellable confirm dialog; only the confirm click changes anything.
        DialogController.vDialogNormal(mActivity,
                mActivity.getString(R.string.textviewEnableFullScreen),
                mActivity.getString(R.string.textviewConfirmFullScreenOrNot),
                true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saves the opposite of the current stored value, so each confirm switches
                        // between fullscreen and not.
                        AppSettings.vSaveEnableFullScreen(mActivity,
                                !AppSettings.isEnableFullScreen(mActivity));

                        DialogController.vDialogNormalDismiss();

                        // Finishes this activity and starts the package's launch activity with
                        // FLAG_ACTIVITY_CLEAR_TOP, so the new setting takes effect through a fresh
                        // start rather than a change to the current window.
                        mActivity.finish();
                        Intent i = mActivity.getPackageManager()
                                .getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(i);
                    }
                });
    }
}
