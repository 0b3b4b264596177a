/*
 * Builds form parameter lists and sends them through one shared JsonParser, returning the parsed
 * JSON reply. get sends an account and password chosen by the appLanguage string resource, plus a
 * type and a page number. update sends only an app id.
 */
package com.torbetia.servers;

import android.content.Context;

import com.torbetia.JsonParser;
import com.torbetia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class App {
	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject get(Context mContext, String mAppType, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both the account and the password depend on whether appLanguage equals exactly "EN"; any
		// other value selects the second pair.
		params.add(new BasicNameValuePair("userAccount",
				mContext.getString(R.string.appLanguage).equals("EN") ? "sample_user_en"
						: "sample_user_vi"));
		params.add(new BasicNameValuePair("userPassword",
				mContext.getString(R.string.appLanguage).equals("EN") ? "PASSWORD_EN_PLACEHOLDER"
						: "PASSWORD_VI_PLACEHOLDER"));
		params.add(new BasicNameValuePair(KEY.type, mAppType));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));
		return jsonParser.getJSONFromUrl(API.appGet, params);
	}

	public static JSONObject update(Context mContext, String mAppId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.appId, mAppId));
		return jsonParser.getJSONFromUrl(API.appUpdate, params);
	}
}
