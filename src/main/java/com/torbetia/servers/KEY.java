/*
 * Names the JSON fields and request parameters shared with the server; App uses type, page and
 * appId as form keys.
 */
package com.torbetia.servers;

public class KEY {
	public static String apps = "apps";
	public static String appId = "appId";
	public static String appPackage = "appPackage";
	public static String appAvatar = "appAvatar";
	public static String appName = "appName";
	public static String appInfo = "appInfo";
	public static String appCountView = "appCountView";
	public static String appTimeLast = "appTimeLast";

	public static String type = "type";
	public static String page = "page";
}
