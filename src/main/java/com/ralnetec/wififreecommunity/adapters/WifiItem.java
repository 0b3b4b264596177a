/*
 * Plain record of one wifi as it is passed around the app. Every field is a String, coordinates,
 * times and distance included, so values are shown or sent as received without any parsing.
 */
package com.ralnetec.wififreecommunity.adapters;

public class WifiItem {

	public String wifiId;
	public String wifiSSID;
	public String wifiPassword;
	public String wifiType;
	public String wifiLatitude;
	public String wifiLongitude;
	public String wifiAddress;
	public String wifiUserCreate;
	public String wifiUserUpdate;
	public String wifiTimeCreate;
	public String wifiTimeUpdate;
	/**
	 * WifiAdapter shows this text verbatim, so any units must already be part of the string.
	 */
	public String wifiDistance;

	public WifiItem(String wifiId, String wifiSSID, String wifiPassword, String wifiType, String wifiLatitude, String wifiLongitude,
			String wifiAddress, String wifiUserCreate, String wifiUserUpdate, String wifiTimeCreate, String wifiTimeUpdate, String wifiDistance) {
		// Arguments are stored in the same order as the fields; since all twelve are Strings,
		// swapping two of them still compiles.
		this.wifiId = wifiId;
		this.wifiSSID = wifiSSID;
		this.wifiPassword = wifiPassword;
		this.wifiType = wifiType;
		this.wifiLatitude = wifiLatitude;
		this.wifiLongitude = wifiLongitude;
		this.wifiAddress = wifiAddress;
		this.wifiUserCreate = wifiUserCreate;
		this.wifiUserUpdate = wifiUserUpdate;
		this.wifiTimeCreate = wifiTimeCreate;
		this.wifiTimeUpdate = wifiTimeUpdate;
		this.wifiDistance = wifiDistance;
	}
}
