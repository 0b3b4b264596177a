package com.ralnetec.wififreecommunity.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ralnetec.wififreecommunity.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoDownloader {

	public static void vLoadPhotoCover(Context context, String photoUrl, ImageView iv) {
		Picasso.with(context)
			.load(photoUrl)
			.placeholder(R.drawable.pixel)
			.error(R.drawable.pixel)
			.fit()
			.centerCrop()
			.tag(context)
			.into(iv);
	}
	
	public static void vLoadPhotoCenterInside(Context context, String photoUrl, ImageView iv) {
		Picasso.with(context)
			.load(photoUrl)
			.placeholder(R.drawable.ic_photo_loading)
			.error(R.drawable.ic_photo_corrupt)
			.fit()
			.centerInside()
			.tag(context)
			.into(iv);
	}

	public static void vLoadPhoto(Context context, File photoFile, ImageView iv) {
		Picasso.with(context)
			.load(photoFile)
			.placeholder(R.drawable.ic_photo_loading)
			.error(R.drawable.ic_photo_corrupt)
			.fit()
			.centerCrop()
			.tag(context)
			.into(iv);
	}

	public static void vLoadPhoto(Context context, int resourceId, ImageView iv) {
		Picasso.with(context)
			.load(resourceId)
			.placeholder(R.drawable.ic_photo_loading)
			.error(R.drawable.ic_photo_corrupt)
			.tag(context)
			.into(iv);
	}
}
