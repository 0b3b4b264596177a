/*
 * Turns WifiItem rows into list views that show a type icon, the SSID, the address and the
 * distance. It also keeps, in static fields, the details of the wifi the user last picked, so
 * another screen can read them without the item being passed along.
 */
package com.ralnetec.wififreecommunity.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.utils.Utils;

public class WifiAdapter extends ArrayAdapter<WifiItem>{

	// The wifi chosen in a list or on the map, read by DialogWifiInfo
	public static String selectedWifiId;
	/**
	 * These fields are static, so every adapter instance and every screen shares one selection,
	 * and it stays until it is overwritten.
	 */
	public static String selectedWifiSSID;
	public static String selectedWifiPassword;
	public static String selectedWifiType;
	public static String selectedWifiAddress;
	public static String selectedWifiUserCreate;
	public static String selectedWifiUserUpdate;
	public static String selectedWifiTimeCreate;
	public static String selectedWifiTimeUpdate;

	public WifiAdapter(Activity activity) {
		super(activity, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ui_list_item_wifi, parent, false);
		ImageView ivWifiType = (ImageView) v.findViewById(R.id.ivWifiType);
		TextView tvWifiSSID = (TextView) v.findViewById(R.id.tvWifiSSID);
		TextView tvWifiAddress = (TextView) v.findViewById(R.id.tvWifiAddress);
		TextView tvWifiDistance = (TextView) v.findViewById(R.id.tvWifiDistance);
		WifiItem item = getItem(position);
		// The type string maps to a drawable, and any value other than "1" to "4", null included,
		// shows the type 5 icon.
		ivWifiType.setImageResource(Utils.getWifiTypeIcon(item.wifiType));
		tvWifiSSID.setText(item.wifiSSID);
		tvWifiAddress.setText(item.wifiAddress);
		// The distance is shown exactly as the string arrived, so its formatting and units come
		// from whoever built the item.
		tvWifiDistance.setText(item.wifiDistance);
		return v;
	}
}
