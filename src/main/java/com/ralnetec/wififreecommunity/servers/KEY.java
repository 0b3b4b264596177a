/*
 * Names shared with the server: the form parameter names the request builders send, the JSON keys
 * read from replies, and the numeric result codes. Both sides look values up by these exact
 * strings, so a change here must match the server scripts.
 */
package com.ralnetec.wififreecommunity.servers;

public class KEY {
	public static String result = "result";
	public static String message = "message";
	/**
	 * The server sends this flag as a string; callers parse it to an int and compare it with
	 * queryResultSuccess (1) or queryResultFailed (0).
	 */
	public static String tagQueryResult = "tagQueryResult";
	public static int queryResultSuccess = 1;
	public static int queryResultFailed = 0;

	public static String wifis = "wifis";
	public static String wifiId = "wifiId";
	public static String wifiSSID = "wifiSSID";
	/**
	 * The BSSID is a request parameter of the wifi check, insert and update calls.
	 */
	public static String wifiBSSID = "wifiBSSID";
	public static String wifiPassword = "wifiPassword";
	public static String wifiType = "wifiType";
	public static String wifiLatitude = "wifiLatitude";
	public static String wifiLongitude = "wifiLongitude";
	public static String wifiAddress = "wifiAddress";
	public static String wifiUserCreate = "wifiUserCreate";
	public static String wifiUserUpdate = "wifiUserUpdate";
	public static String wifiTimeCreate = "wifiTimeCreate";
	public static String wifiTimeUpdate = "wifiTimeUpdate";
	public static String wifiDistance = "wifiDistance";
	public static String latitude = "latitude";
	public static String longitude = "longitude";
	public static String page = "page";

	public static String user = "user";
	public static String userId = "userId";
	public static String userAccount = "userAccount";
	public static String userPassword = "userPassword";
	/**
	 * Sent alongside userPassword when the password changes: the old password authenticates and
	 * this one replaces it.
	 */
	public static String userPasswordNew = "userPasswordNew";
	public static String userName = "userName";
	public static String userCover = "userCover";
	public static String userAvatar = "userAvatar";
	public static String userGCMId = "userGCMId";
	public static String userEmail = "userEmail";
	public static String userGender = "userGender";
	public static String userBirthdayDate = "userBirthdayDate";
	public static String userBirthdayMonth = "userBirthdayMonth";
	public static String userBirthdayYear = "userBirthdayYear";
	public static String userLanguage = "userLanguage";
	public static String userAddress = "userAddress";
	public static String userLatitude = "userLatitude";
	public static String userLongitude = "userLongitude";

	public static String shareText = "shareText";
	public static String sharePhoto = "sharePhoto";
}
