package com.ralnetec.wififreecommunity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralnetec.wififreecommunity.servers.KEY;

/**
 * Store information user
 *
 */
public class UserSigned {
	private static String TAG = "UserSigned";
	private static String isUserLogged = "isUserLogged";
	
	public static void vSaveUserInfo(Context mContext, String userId,
			String userAccount, String userPassword, String userName,
			String userCover, String userAvatar, String userGCMId,
			String userEmail, String userGender, String userBirthDayDate,
			String userBirthdayMonth, String userBirthdayYear, String userLanguage,
			String userAddress) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY.userId, userId);
		editor.putString(KEY.userAccount, userAccount);
		editor.putString(KEY.userPassword, userPassword);
		editor.putString(KEY.userName, userName);
		editor.putString(KEY.userCover, userCover);
		editor.putString(KEY.userAvatar, userAvatar);
		editor.putString(KEY.userGCMId, userGCMId);
		editor.putString(KEY.userEmail, userEmail);
		editor.putString(KEY.userGender, userGender);
		editor.putString(KEY.userBirthdayDate, userBirthDayDate);
		editor.putString(KEY.userBirthdayMonth, userBirthdayMonth);
		editor.putString(KEY.userBirthdayYear, userBirthdayYear);
		editor.putString(KEY.userLanguage, userLanguage);
		editor.putString(KEY.userAddress, userAddress);
		editor.putBoolean(isUserLogged, true);
		editor.commit();
	}
	
	public static void vSaveUserLanguage(Context mContext, String userLanguage) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY.userLanguage, userLanguage);
		editor.commit();
	}
	
	public static String getUserId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userId, "");
	}

	public static String getUserAccount(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userAccount, "");
	}
	
	public static String getUserPassword(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userPassword, "");
	}
	
	public static String getUserName(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userName, "");
	}
	
	public static String getUserCover(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userCover, "");
	}
	
	public static String getUserAvatar(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userAvatar, "");
	}
	
	public static String getUserGCMId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userGCMId, "");
	}
	
	public static String getUserEmail(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userEmail, "");
	}
	
	public static String getUserGender(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userGender, "");
	}

	public static String getUserBirthdayDate(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userBirthdayDate, "");
	}

	public static String getUserBirthdayMonth(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userBirthdayMonth, "");
	}

	public static String getUserBirthdayYear(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userBirthdayYear, "");
	}
	
	public static String getUserLatitude(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userLatitude, "");
	}
	
	public static String getUserLongitude(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userLongitude, "");
	}
	
	public static String getUserLanguage(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userLanguage, "");
	}
	
	public static String getUserAddress(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getString(KEY.userAddress, "");
	}
	
	public static boolean isUserLogged(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		return sp.getBoolean(isUserLogged, false);
	}
	
	public static void vLogout(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY.userId, null);
		editor.putString(KEY.userPassword, null);
		editor.putString(KEY.userName, null);
		editor.putString(KEY.userCover, null);
		editor.putString(KEY.userAvatar, null);
		editor.putString(KEY.userGCMId, null);
		editor.putString(KEY.userLanguage, null);
		editor.putString(KEY.userAddress, null);
		editor.putBoolean(isUserLogged, false);
		editor.commit();
	}
}
