/*
 * Holds one app entry as plain strings for AppAdapter, which parses appCountView as an integer and
 * uses appId and appPackage when the row is tapped.
 */
package com.torbetia.adapters;

public class AppItem {

	public String appId;
	public String appPackage;
	public String appAvatar;
	public String appName;
	public String appInfo;
	public String appCountView;
	public String appTime;

	public AppItem(String appId, String appPackage, String appAvatar, String appName, String appInfo, String appCountView, String appTime) {
	  this.appId = appId;
	  this.appPackage = appPackage;
	  this.appAvatar = appAvatar;
	  this.appName = appName;
	  this.appInfo = appInfo;
	  this.appCountView = appCountView;
	  this.appTime = appTime;
	}
}
