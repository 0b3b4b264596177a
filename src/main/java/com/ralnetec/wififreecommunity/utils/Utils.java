/*
 * Helpers shared by the screens. They cover reverse geocoding to a printable address, bitmap
 * sizing for avatars, covers and full-width photos based on the screen width, and map distance,
 * zoom and directions URL. They also handle the saved map type and the wifi type icons. The map
 * type lives in a private SharedPreferences file: getMapStyle and vSetMapStype read it, and
 * vSaveMapStyle writes it.
 */
package com.ralnetec.wififreecommunity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ralnetec.wififreecommunity.R;
import com.torbetia.utils.FileUtils;
import com.torbetia.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;

public class Utils {

	public static final int mapStyleNormal = 0;
	public static final int mapStyleTerrain = 1;
	public static final int mapStyleSatellite = 2;
	public static final int mapStyleHybrid = 3;
	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private static String mapStyle = "mapStyle";

	/**
	 * Address of the position, or the position as text when it can't be looked up
	 */
	public static String getAddress(Context mContext, double lat, double lon) {
		String addressText = "";
		try {
			Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = geoCoder.getFromLocation(lat, lon, 1);
			// Only the first match is used, and its address lines are joined with ", ". With no
			// match the result stays empty rather than falling back to coordinates.
			if (addresses.size() > 0) {
				String mAddress = "";
				for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++) {
					if (!mAddress.equals(""))
						mAddress += ", ";
					mAddress += addresses.get(0).getAddressLine(index);
				}
				addressText += mAddress;
			}
		} catch (Exception e) {
			// Any exception during the lookup gives the coordinates instead, formatted by the
			// textviewFormatLatLon string.
			addressText = String.format(mContext.getString(R.string.textviewFormatLatLon), Double.toString(lat), Double.toString(lon));
			e.printStackTrace();
		}
		return addressText;
	}

	/**
	 * Avatar: a square a third of the screen wide, cut round
	 */
	public static Bitmap getBitmapAvatarCircleProfile(Bitmap bitmap, Activity activity) {
		if (bitmap == null)
			return null;
		// On a 720 pixel wide screen the avatar is 240 by 240. The centre-cropped square is
		// painted through a shader as a circle of radius 120, which leaves the corners
		// transparent.
		int size = getScreenWidth(activity) / 3;
		Bitmap square = ThumbnailUtils.extractThumbnail(bitmap, size, size);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * Cover: the screen's width, half as high
	 */
	public static Bitmap getBitmapUserCover(Bitmap bitmap, Activity activity) {
		if (bitmap == null)
			return null;
		int width = getScreenWidth(activity);
		// Centre-crops to a 2:1 box, for example 720 by 360 on a 720 pixel screen.
		return ThumbnailUtils.extractThumbnail(bitmap, width, width / 2);
	}

	/**
	 * Scaled to the screen's width, keeping its proportions
	 */
	public static Bitmap getBitmapMatchScreen(Bitmap bitmap, Activity activity) {
		if (bitmap == null)
			return null;
		int width = getScreenWidth(activity);
		// The height keeps the ratio using integer maths: a 1000 by 500 image on a 720 pixel
		// screen gives 360. max(1, ...) stops a very wide image, such as 4000 by 2, from reaching
		// a zero height, which createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
	}

	/**
	 * Search radius in metres
	 */
	public static int getRadius(Context mContext) {
		// The context is not used, and the radius is fixed at 5 km.
		return 5000;
	}

	/**
	 * Zoom that shows a circle of the radius (metres)
	 */
	public static int getMapZoomLevel(double radius) {
		if (radius <= 0)
			return 16;
		// Zoom 16 fits 500 m, and each doubling of the radius drops one level. For 5000 m this
		// gives 16 − log2(10) ≈ 12.68, truncated to 12.
		return (int) (16 - Math.log(radius / 500) / Math.log(2));
	}

	/**
	 * Distance in metres
	 */
	public static float getDistance(LatLng from, LatLng to) {
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		// distanceBetween writes the distance into the first slot of the array.
		return results[0];
	}

	public static String getDirectionsUrl(LatLng from, LatLng to) {
		return "http://maps.googleapis.com/maps/api/directions/json?origin=" + from.latitude + "," + from.longitude
				+ "&destination=" + to.latitude + "," + to.longitude;
	}

	public static int getMapStyle(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(mapStyle, Context.MODE_PRIVATE);
		return sp.getInt(mapStyle, mapStyleNormal);
	}

	public static void vSaveMapStyle(Context mContext, int style) {
		SharedPreferences sp = mContext.getSharedPreferences(mapStyle, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(mapStyle, style);
		editor.commit();
	}

	public static void vSetMapStype(Context mContext, GoogleMap map) {
		// Unknown or missing stored values fall back to the normal map.
		switch (getMapStyle(mContext)) {
			case mapStyleTerrain:
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			case mapStyleSatellite:
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case mapStyleHybrid:
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			default:
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
		}
	}

	/**
	 * Icon of the wifi type ("1".."5")
	 */
	public static int getWifiTypeIcon(String type) {
		// equals is called on the literal, so a null type causes no error and gets the type 5
		// icon.
		if ("1".equals(type))
			return R.drawable.ic_wifi_type_1;
		if ("2".equals(type))
			return R.drawable.ic_wifi_type_2;
		if ("3".equals(type))
			return R.drawable.ic_wifi_type_3;
		if ("4".equals(type))
			return R.drawable.ic_wifi_type_4;
		return R.drawable.ic_wifi_type_5;
	}

	public static boolean isSDCardOK(String folder) {
		return FileUtils.isSDCardOK(folder);
	}

	public static int getScreenWidth(Activity activity) {
		return ScreenUtils.getScreenWidth(activity);
	}
}
