/*
 * Holds the server script URLs, one per action, grouped into wifi, user and share calls. The
 * request builders in the connects package post their form parameters to these. The fields are
 * plain static Strings, so each request reads the value current at call time.
 */
package com.ralnetec.wififreecommunity.servers;

public class API {
	public static String wifiCheck = "http://peerhub.example/api/wifi_check.php";
	public static String wifiSelect = "http://peerhub.example/api/wifi_select.php";
	public static String wifiInsert = "http://peerhub.example/api/wifi_insert.php";
	public static String wifiUpdate = "http://peerhub.example/api/wifi_update.php";

	public static String userSignIn = "http://peerhub.example/api/user_signin.php";
	public static String userSignUp = "http://peerhub.example/api/user_signup.php";
	public static String userCheck = "http://peerhub.example/api/user_check.php";
	public static String userUpdate = "http://peerhub.example/api/user_update.php";
	public static String userSetPass = "http://peerhub.example/api/user_setpass.php";
	public static String userUploadCover = "http://peerhub.example/api/upload_cover.php";
	public static String userUploadAvatar = "http://peerhub.example/api/upload_avatar.php";

	public static String shareInsert = "http://peerhub.example/api/share_insert.php";
	public static String sharePhotoUpload = "http://peerhub.example/api/upload_share.php";
}
