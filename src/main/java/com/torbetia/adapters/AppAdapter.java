/*
 * Shows a list of apps, one row per AppItem, with an avatar, name, info line and a download-count
 * label. Tapping a row opens the app's store page through IntentController, then passes the app id
 * to App.update on a background thread. Items are held in mArrayList as well as in the
 * ArrayAdapter's own storage, and the count and lookup methods read only mArrayList.
 */
package com.torbetia.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetia.PhotoLoader;
import com.torbetia.R;
import com.torbetia.controllers.IntentController;
import com.torbetia.servers.App;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends ArrayAdapter<AppItem>{
   
	/**
	 * Backing list read by getCount and getItem. Only the add override keeps it in step with the
	 * superclass, so items must be added through add.
	 */
	private List<AppItem> mArrayList = new ArrayList<AppItem>();
	private Activity mActivity;
	
    public AppAdapter(Activity activity) {
      // The resource id 0 is never used, because getView inflates its own row layout.
      super(activity, 0);
      mActivity = activity;
    }
    
    @Override
    public void add(AppItem object) {
      mArrayList.add(object);
      super.add(object);
    }
    
    @Override
    public int getCount() {
      return mArrayList.size();
    }

    @Override
    public AppItem getItem(int index) {
      return mArrayList.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // A new row is inflated on every call, and convertView is not reused.
       View v = inflater.inflate(R.layout.ui_list_item_app, parent, false);
       RelativeLayout rlAppItem = (RelativeLayout) v.findViewById(R.id.rlAppItem);
       ImageView ivAppAvatar = (ImageView) v.findViewById(R.id.ivAppAvatar);
       TextView tvAppName = (TextView) v.findViewById(R.id.tvAppName);
       TextView tvAppInfo = (TextView) v.findViewById(R.id.tvAppInfo);
       TextView tvAppCountView = (TextView) v.findViewById(R.id.tvAppCountView);
       final AppItem item = getItem(position);
       PhotoLoader.loadPhotoOrigin(item.appAvatar, ivAppAvatar, mActivity);
       tvAppName.setText(item.appName);
       tvAppInfo.setText(item.appInfo);
       // appCountView must parse as an integer. A value above 1 picks the plural format, so "5"
       // gets the downloads text while "1" or "0" gets the singular text; either way the raw
       // string is filled in.
       tvAppCountView.setText(Integer.parseInt(item.appCountView)>1?String.format(mActivity.getString(R.string.textviewFormatDownloads), item.appCountView):String.format(mActivity.getString(R.string.textviewFormatDownload), item.appCountView));
       rlAppItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vOpenAppOnGooglePlay(mActivity, item.appId, item.appPackage);
			}
		});
       return v;
    }  
    private void vOpenAppOnGooglePlay(Activity mActivity, final String mAppId, String mAppPackage){
    	IntentController.vOpenAppOnGooglePlay(mActivity, mAppPackage);
    	// The store intent is fired first on the caller's thread. App.update then runs on a new
    	// thread, so the click handler returns without waiting for it.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				App.update(mActivity, mAppId);
			}
		}).start();
    }
}
