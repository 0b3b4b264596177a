/*
 * Builds the request that records a share. The text and the photo value are sent together with the
 * account and password stored for the signed-in user, so the caller passes no credentials.
 */
package com.ralnetec.wififreecommunity.servers.connects;

import android.content.Context;

import com.ralnetec.wififreecommunity.servers.API;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Share {

	/**
	 * Records a shared photo for the signed-in user
	 */
	public static JSONObject insert(Context mContext, String shareText, String sharePhoto) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Credentials are read from UserSigned at call time, so a new password must be saved there
		// first, or this request sends the old one.
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.shareText, shareText));
		params.add(new BasicNameValuePair(KEY.sharePhoto, sharePhoto));
		return new JsonParser().getJSONFromUrl(API.shareInsert, params);
	}
}
