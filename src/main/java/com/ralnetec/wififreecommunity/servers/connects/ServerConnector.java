/*
 * Wraps the wifi scripts. Each method packs its arguments as form parameters named by KEY and
 * returns whatever JsonParser.getJSONFromUrl gives back for the matching API URL. Insert and
 * update send the same seven wifi fields and differ only in the script they call and in which user
 * field they add.
 */
package com.ralnetec.wififreecommunity.servers.connects;

import com.ralnetec.wififreecommunity.servers.API;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.torbetia.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServerConnector {

	public static JSONObject checkWifis(String wifiBSSID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.wifiBSSID, wifiBSSID));
		return new JsonParser().getJSONFromUrl(API.wifiCheck, params);
	}

	/**
	 * Asks for the wifis around a position one page at a time, sending the page number as its
	 * decimal string.
	 */
	public static JSONObject selectWifis(String latitude, String longitude, int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.latitude, latitude));
		params.add(new BasicNameValuePair(KEY.longitude, longitude));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(page)));
		return new JsonParser().getJSONFromUrl(API.wifiSelect, params);
	}

	public static JSONObject insertWifis(String wifiSSID, String wifiBSSID, String wifiPassword, String wifiType,
			String wifiLatitude, String wifiLongitude, String wifiAddress, String wifiUserCreate) {
		// The shared fields are built first and the creator is appended, so the creator is the
		// last parameter.
		List<NameValuePair> params = getWifiParams(wifiSSID, wifiBSSID, wifiPassword, wifiType, wifiLatitude, wifiLongitude, wifiAddress);
		params.add(new BasicNameValuePair(KEY.wifiUserCreate, wifiUserCreate));
		return new JsonParser().getJSONFromUrl(API.wifiInsert, params);
	}

	public static JSONObject updateWifis(String wifiSSID, String wifiBSSID, String wifiPassword, String wifiType,
			String wifiLatitude, String wifiLongitude, String wifiAddress, String wifiUserUpdate) {
		// Sends the same fields as insertWifis, but records the user under wifiUserUpdate and
		// posts to the update script.
		List<NameValuePair> params = getWifiParams(wifiSSID, wifiBSSID, wifiPassword, wifiType, wifiLatitude, wifiLongitude, wifiAddress);
		params.add(new BasicNameValuePair(KEY.wifiUserUpdate, wifiUserUpdate));
		return new JsonParser().getJSONFromUrl(API.wifiUpdate, params);
	}

	/**
	 * Each call returns a new mutable list, so callers can append their own user field to it.
	 */
	private static List<NameValuePair> getWifiParams(String wifiSSID, String wifiBSSID, String wifiPassword, String wifiType,
			String wifiLatitude, String wifiLongitude, String wifiAddress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.wifiSSID, wifiSSID));
		params.add(new BasicNameValuePair(KEY.wifiBSSID, wifiBSSID));
		params.add(new BasicNameValuePair(KEY.wifiPassword, wifiPassword));
		params.add(new BasicNameValuePair(KEY.wifiType, wifiType));
		params.add(new BasicNameValuePair(KEY.wifiLatitude, wifiLatitude));
		params.add(new BasicNameValuePair(KEY.wifiLongitude, wifiLongitude));
		params.add(new BasicNameValuePair(KEY.wifiAddress, wifiAddress));
		return params;
	}
}
