package com.torbetia.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Class AppSettings.
 */
public class AppSettings {

    /** The Constant TAG. */
    private static String TAG = AppSettings.class.getSimpleName();

    /** The Constant isEnableTouchButton. */
    private static String isEnableTouchButton = "isEnableTouchButton";

    /** The Constant isEnableRotateScreen. */
    private static String isEnableRotateScreen = "isEnableRotateScreen";

    /** The Constant isEnableFullScreen. */
    private static String isEnableFullScreen = "isEnableFullScreen";

    /** The Constant isClickedButtonTouch. */
    private static String isClickedButtonTouch = "isClickedButtonTouch";



    /**
     * V save enable touch button.
     *
     * @param context the context
     * @param mIsEnable the m is enable
     */
    public static void vSaveEnableTouchButton(Context context,
                                              boolean mIsEnable) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(isEnableTouchButton, mIsEnable);
        editor.commit();
    }

    /**
     * Checks if is enable touch button.
     *
     * @param context the context
     * @return true, if is enable touch button
     */
    public static boolean isEnableTouchButton(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        return sp.getBoolean(isEnableTouchButton, true);
    }

    /**
     * V save enable rotate screen.
     *
     * @param context the context
     * @param mIsEnable the m is enable
     */
    public static void vSaveEnableRotateScreen(Context context,
                                               boolean mIsEnable) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(isEnableRotateScreen, mIsEnable);
        editor.commit();
    }

    /**
     * Checks if is enable rotate screen.
     *
     * @param context the context
     * @return true, if is enable rotate screen
     */
    public static boolean isEnableRotateScreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        return sp.getBoolean(isEnableRotateScreen, false);
    }

    /**
     * V save enable full screen.
     *
     * @param context the context
     * @param mIsEnable the m is enable
     */
    public static void vSaveEnableFullScreen(Context context,
                                             boolean mIsEnable) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(isEnableFullScreen, mIsEnable);
        editor.commit();
    }

    /**
     * Checks if is enable full screen.
     *
     * @param context the context
     * @return true, if is enable full screen
     */
    public static boolean isEnableFullScreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        return sp.getBoolean(isEnableFullScreen, false);
    }

    /**
     * V update is clicked button touch.
     *
     * @param context the context
     */
    public static void vUpdateIsClickedButtonTouch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(isClickedButtonTouch, true);
        editor.commit();
    }

    /**
     * Checks if is clicked button touch.
     *
     * @param context the context
     * @return true, if is clicked button touch
     */
    public static boolean isClickedButtonTouch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG,
                Context.MODE_PRIVATE);
        return sp.getBoolean(isClickedButtonTouch, false);
    }


}
