/*
 * Builds the account requests sent to the user scripts and returns JsonParser's reply for each.
 * Sign-in and sign-up take credentials from the caller, while updateInfo and setPassword read the
 * account and password stored in UserSigned. Those two therefore work only once a sign-in has
 * saved them. Sign-up and update share their profile fields through getInfoParams.
 */
package com.ralnetec.wififreecommunity.servers.connects;

import android.content.Context;

import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.servers.API;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class User {

	/**
	 * The position and the GCM id travel with the credentials, so the server receives them at each
	 * sign-in.
	 */
	public static JSONObject signIn(String userAccount, String userPassword, String userLatitude, String userLongitude, String userGCMId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, userAccount));
		params.add(new BasicNameValuePair(KEY.userPassword, userPassword));
		params.add(new BasicNameValuePair(KEY.userLatitude, userLatitude));
		params.add(new BasicNameValuePair(KEY.userLongitude, userLongitude));
		params.add(new BasicNameValuePair(KEY.userGCMId, userGCMId));
		return new JsonParser().getJSONFromUrl(API.userSignIn, params);
	}

	/**
	 * Only the account is sent, with no password.
	 */
	public static JSONObject checkInfo(String userAccount) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, userAccount));
		return new JsonParser().getJSONFromUrl(API.userCheck, params);
	}

	public static JSONObject signUp(Context mContext, String userAccount, String userPassword, String userName, String userCover,
			String userAvatar, String userLatitude, String userLongitude, String userEmail, String userGender,
			String userBirthdayDate, String userBirthdayMonth, String userBirthdayYear, String userAddress) {
		// The profile fields come first; account, password, position and language are appended
		// after them.
		List<NameValuePair> params = getInfoParams(userName, userCover, userAvatar, userEmail, userGender,
				userBirthdayDate, userBirthdayMonth, userBirthdayYear, userAddress);
		params.add(new BasicNameValuePair(KEY.userAccount, userAccount));
		params.add(new BasicNameValuePair(KEY.userPassword, userPassword));
		params.add(new BasicNameValuePair(KEY.userLatitude, userLatitude));
		params.add(new BasicNameValuePair(KEY.userLongitude, userLongitude));
		// The language is not a method argument: it comes from the app's appLanguage string
		// resource, so it follows the resource configuration in use.
		params.add(new BasicNameValuePair(KEY.userLanguage, mContext.getString(R.string.appLanguage)));
		return new JsonParser().getJSONFromUrl(API.userSignUp, params);
	}

	/**
	 * Updates the info of the signed-in user
	 */
	public static JSONObject updateInfo(Context mContext, String userName, String userCover, String userAvatar, String userEmail,
			String userGender, String userBirthdayDate, String userBirthdayMonth, String userBirthdayYear, String userAddress) {
		List<NameValuePair> params = getInfoParams(userName, userCover, userAvatar, userEmail, userGender,
				userBirthdayDate, userBirthdayMonth, userBirthdayYear, userAddress);
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned.getUserAccount(mContext)));
		// Authenticates with the stored password. After setPassword succeeds, the stored copy must
		// be updated, as DialogChangePassword does, or this request carries the old password.
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned.getUserPassword(mContext)));
		return new JsonParser().getJSONFromUrl(API.userUpdate, params);
	}

	/**
	 * Sets a new password for the signed-in user
	 */
	public static JSONObject setPassword(Context mContext, String userPasswordNew) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned.getUserAccount(mContext)));
		// The current stored password proves identity, and userPasswordNew carries the
		// replacement.
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userPasswordNew, userPasswordNew));
		return new JsonParser().getJSONFromUrl(API.userSetPass, params);
	}

	private static List<NameValuePair> getInfoParams(String userName, String userCover, String userAvatar, String userEmail,
			String userGender, String userBirthdayDate, String userBirthdayMonth, String userBirthdayYear, String userAddress) {
		// A fresh list is made on each call, so signUp and updateInfo can append their own fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userName, userName));
		params.add(new BasicNameValuePair(KEY.userCover, userCover));
		params.add(new BasicNameValuePair(KEY.userAvatar, userAvatar));
		params.add(new BasicNameValuePair(KEY.userEmail, userEmail));
		params.add(new BasicNameValuePair(KEY.userGender, userGender));
		params.add(new BasicNameValuePair(KEY.userBirthdayDate, userBirthdayDate));
		params.add(new BasicNameValuePair(KEY.userBirthdayMonth, userBirthdayMonth));
		params.add(new BasicNameValuePair(KEY.userBirthdayYear, userBirthdayYear));
		params.add(new BasicNameValuePair(KEY.userAddress, userAddress));
		return params;
	}
}
