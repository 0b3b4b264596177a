/*
 * Runs the home screen: a six-item action grid, a side drawer of options, a card with the user's
 * cover and avatar, and a label showing the current address. The position is kept in static fields
 * that both the location callbacks and ChangePositionActivity write. vInitLocationInfo turns that
 * position into the label text off the UI thread. When Wi-Fi connects, a receiver calls
 * vWifiCheck, and the server's answer sets isInited and isUpdate. The share item reads those flags
 * to choose between a wait toast, the update dialog and the share dialog. The static helpers need
 * onCreate to have run first.
 */
package com.ralnetec.wififreecommunity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnetec.wififreecommunity.adapters.MainAdapter;
import com.ralnetec.wififreecommunity.adapters.MainItem;
import com.ralnetec.wififreecommunity.dialogs.DialogFindWifi;
import com.ralnetec.wififreecommunity.dialogs.DialogMain;
import com.ralnetec.wififreecommunity.dialogs.DialogWifiShare;
import com.ralnetec.wififreecommunity.dialogs.DialogWifiUpdate;
import com.ralnetec.wififreecommunity.photos.PhotoLoader;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;
import com.ralnetec.wififreecommunity.utils.PhotoDownloader;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.TorbeTia;
import com.torbetia.adapters.OptionAdapter;
import com.torbetia.adapters.OptionItem;
import com.torbetia.ads.RalneTecAds;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.IntentController;
import com.torbetia.controllers.ToastController;
import com.torbetia.gallery.utils.CheckImageLoaderConfiguration;
import com.torbetia.settings.AppSettings;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.LocationUtils;
import com.torbetia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements LocationListener, View.OnClickListener
{
	/**
	 * Static so that ChangePositionActivity can overwrite the position. Both values stay 0 until a
	 * fix arrives or the user picks a point.
	 */
	public static double lat=0, lon=0;
	public static String address = "";
	/**
	 * While this is true, onLocationChanged copies each new fix into lat and lon. A manual pick in
	 * ChangePositionActivity sets it to false.
	 */
	public static boolean isAutoUpdateLocation = true;
	/**
	 * False while a vWifiCheck request is in flight. Until it turns true, the share grid item only
	 * shows a wait toast.
	 */
	static boolean isInited = false;
	/**
	 * Both values are set from the server reply in vWifiCheck, and only when its result is "1".
	 */
	public static String wifiPasswordUpdate;
	public static String wifiTypeUpdate;
	/**
	 * True when the last handled server reply had result "1"; the share item then opens
	 * DialogWifiUpdate instead of DialogWifiShare. A null reply leaves the previous value in
	 * place.
	 */
	static boolean isUpdate = false;
	//vars
	static Activity mActivity;
	private FragmentManager mFragmentManager;
	private GridView gv;
	//SDK
	private TorbeTia mTorbeTia;
	private AdView adView;
	private InterstitialAd inAds;
	//UI
	static TextView tvMyLocation;
	private static ImageView ivCover, ivAvatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Assigned before anything else, because the static helpers vInitLocationInfo, vWifiCheck
        // and vInitUserInfo reach the activity through this field.
        mActivity = this;
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(mActivity);
        // get mFragmentManager
        mFragmentManager = getSupportFragmentManager();
        // init UI
        vInitUI();
        //init location
        vInitLocation();
        //init left
        vInitLeft();
        //init user info
        vInitUserInfo();
        //reg intent receiver
        registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // init sdk
        mTorbeTia = new TorbeTia(mActivity, getSupportFragmentManager());
        //prepare ads
        inAds = new InterstitialAd(mActivity);
	}
	
	private void vInitUI()
	{
		setContentView(R.layout.activity_main);
		gv = (GridView)findViewById(R.id.gv);
		//card
		ivCover = (ImageView)findViewById(R.id.ivCover);
		ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
		tvMyLocation = (TextView)findViewById(R.id.tvMyLocation);
		findViewById(R.id.ibChangePosition).setOnClickListener(this);
		MainAdapter adapter = new MainAdapter(mActivity);
		//them vao adapter
		adapter.add(new MainItem(R.drawable.ic_main_wifi, getString(R.string.textviewFindWifi)));
		adapter.add(new MainItem(R.drawable.ic_main_map, getString(R.string.textviewWifiMap)));
		adapter.add(new MainItem(R.drawable.ic_main_share, getString(R.string.textviewShareWifi)));
		adapter.add(new MainItem(R.drawable.ic_main_comunity, getString(R.string.textviewComnutity)));
		adapter.add(new MainItem(R.drawable.ic_main_settings, getString(R.string.textviewSettings)));
		adapter.add(new MainItem(R.drawable.ic_main_download, getString(R.string.textviewGreatApp)));		
		adapter.notifyDataSetChanged();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				switch (position)
				{
					case 0://find wifi
						// The same simple class name goes to the check and is used as the show
						// tag, so the two must stay in step for each dialog.
						if(DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogFindWifi.class.getSimpleName()))
						{
							new DialogFindWifi().show(mFragmentManager, DialogFindWifi.class.getSimpleName());
							RalneTecAds.vInitAdmobInterstitial(mActivity);
						}
					break;
					case 1://wifi map
						startActivity(new Intent(mActivity, MapActivity.class));
		    			RalneTecAds.vInitAdmobInterstitial(mActivity);
					break;
					
					case 2://share wifi
						if(NetworkUtils.isWifiConnected(mActivity))
						{
							// Sharing is allowed only after vWifiCheck has handled a reply. Until
							// then isInited is false and a toast asks the user to wait.
							if(isInited)
							{
								if(isUpdate)
								{
									if(DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogWifiUpdate.class.getSimpleName()))
										new DialogWifiUpdate().show(mFragmentManager, DialogWifiUpdate.class.getSimpleName());
								}
								else 
								{
									if(DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogWifiShare.class.getSimpleName()))
										new DialogWifiShare().show(mFragmentManager, DialogWifiShare.class.getSimpleName());
								}
							}
							else
								ToastController.vToastShort(mActivity, getString(R.string.toastWaitingForCheckWifiConnection));
						}
						else
						{
							// When Wi-Fi is not connected, the dialog's button dismisses it and
							// opens the system Wi-Fi settings screen by its explicit class name.
							DialogController.vDialogNormal(mActivity, getString(R.string.textviewNotConnectWifi), getString(R.string.textviewNotConnectWifiInfo), true, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DialogController.vDialogNormalDismiss();
		    						Intent intent = new Intent(Intent.ACTION_MAIN);
		    			            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		    			            startActivity(intent);
								}
							});
						}
					break;
					case 3://community
						if(DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogMain.class.getSimpleName()))
		    				new DialogMain().show(mFragmentManager, DialogMain.class.getSimpleName());
					break;
					
					case 4://settings
						DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
						RelativeLayout layoutLeft = (RelativeLayout)findViewById(R.id.layoutLeft);
						// Opens the same left drawer that vInitLeft fills.
						drawerLayout.openDrawer(layoutLeft);
					break;
					case 5://ads software
						IntentController.vAdsSoftware(mActivity);
					break;
					
					default:
					break;
				}
				
			}
		});
	}
	
	private void vInitLocation() 
	{
		// Reset on every create, so a position picked by hand is dropped the next time this
		// activity is built.
		isAutoUpdateLocation = true;
		if(LocationUtils.isEnableLocationService(mActivity))
		{
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locationManager.getBestProvider(criteria, true);
					        
			// Updates come at most every 600000 ms (10 * 60 * 1000, ten minutes) and only after
			// moving at least 100 metres. That is why the cached last fix is used to fill the
			// label right away.
			locationManager.requestLocationUpdates(provider, 10 * 60 * 1000, 100, this);
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) 
				onLocationChanged(location);
			else
				tvMyLocation.setText(getString(R.string.textviewCannotDetectPosition));
		}
		else
			tvMyLocation.setText(getString(R.string.textviewCannotDetectPosition));
	}
	
	/**
	 * Shows a loading text, then on a new thread gets the address for lat and lon from
	 * Utils.getAddress and stores it in address. The label is updated through runOnUiThread.
	 * Static so ChangePositionActivity can call it after changing the position.
	 */
	public static void vInitLocationInfo()
	{
		tvMyLocation.setText(mActivity.getString(R.string.textviewLoading));
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				address = Utils.getAddress(mActivity, lat, lon);
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						tvMyLocation.setText(address);
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		if(isAutoUpdateLocation)
		{
			lat = location.getLatitude();
			lon = location.getLongitude();
			vInitLocationInfo();
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);            
            // Only a connected Wi-Fi state starts a check; disconnect events leave isInited and
            // isUpdate unchanged.
            if(wifiInfo.isConnected())
            {
            	vWifiCheck();
            }
		}
	};
	
	/**
	 * On a background thread, sends the BSSID of the current Wi-Fi connection to
	 * ServerConnector.checkWifis. The answer is handled on the UI thread: result "1" stores the
	 * returned password and type and sets isUpdate, while any other result or a JSON error clears
	 * isUpdate. isInited becomes true after handling, even when the reply is null.
	 */
	public static void vWifiCheck()
	{
		isInited = false;
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE); 
				final JSONObject jsonObject = ServerConnector.checkWifis(wifi.getConnectionInfo().getBSSID());
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						if(jsonObject != null)
						{
							try {
								if(jsonObject.getString(KEY.result).equals("1"))
								{
									wifiPasswordUpdate = jsonObject.getString("wifiPassword");
									wifiTypeUpdate = jsonObject.getString("wifiType");
									isUpdate = true;
								}
								else
									isUpdate = false;
							} catch (JSONException e) {
								isUpdate = false;
								e.printStackTrace();
							}
						}
						isInited = true;
					}
				});
			}
		}).start();
	}
	
	/**
	 * Static and working only on static fields, so it can be called again to refresh the card. A
	 * logged-in user gets a cover from PhotoDownloader and an avatar from ImageLoader; anyone else
	 * gets placeholder images.
	 */
	public static void vInitUserInfo()
	{
		if(UserSigned.isUserLogged(mActivity))
		{
			PhotoDownloader.vLoadPhotoCover(mActivity, UserSigned.getUserCover(mActivity), ivCover);
			ImageLoader.getInstance().loadImage(UserSigned.getUserAvatar(mActivity), PhotoLoader.displayImageOptions, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) 
				{
					// The launcher icon is set when loading starts and kept if loading fails. On
					// success the bitmap goes through Utils.getBitmapAvatarCircleProfile before it
					// is shown.
					ivAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(loadedImage, mActivity));
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) 
				{
					ivAvatar.setImageResource(R.drawable.ic_launcher);
					super.onLoadingFailed(imageUri, view, failReason);
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
					ivAvatar.setImageResource(R.drawable.ic_launcher);
					super.onLoadingStarted(imageUri, view);
				}
			});
		}
		else
		{
			ivCover.setImageResource(R.drawable.pixel);
			ivAvatar.setImageResource(R.drawable.ic_launcher);
		}
	}

	/**
	 * Builds a new adapter from the current settings on each call, so calling it again makes the
	 * list show newly saved values.
	 */
	private void vInitLeft() 
	{
		final DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
		OptionAdapter optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewSettings), true, false, false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewAppsAndGames), false, false, true, AppSettings.isEnableTouchButton(mActivity), true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewEnableFullScreen), false, false, true, AppSettings.isEnableFullScreen(mActivity), false, true));
		optionAdapter.add(new OptionItem(getString(R.string.textviewMoreOptions), true, false, false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewGreatApp), false, false, false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewShareApp), false, false, false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFeedback), false, false, false, false, false, true));
		ListView lvLeft = (ListView)findViewById(R.id.lvLeft);
		lvLeft.setAdapter(optionAdapter);
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// header rows (0 and 3) keep the drawer open
				if(position != 0 && position != 3)
					drawerLayout.closeDrawers();
				// Positions follow the add order above. The header rows fall through to default
				// and do nothing.
				switch (position) 
				{
					case 1:
						// Flips the saved setting, has the SDK object refresh, then rebuilds this
						// list so the row shows the new value.
						AppSettings.vSaveEnableTouchButton(mActivity, !AppSettings.isEnableTouchButton(mActivity));
						mTorbeTia.vRefresh();
						vInitLeft();
					break;
					
					case 2:
						mTorbeTia.vConfirmFullScreen();
					break;
					case 4:
						IntentController.vAdsSoftware(mActivity);
					break;
					case 5:
						IntentController.vShareApp(mActivity);
					break;
					case 6:
						DialogController.vDialogConfirmFeedback(mActivity);
					break;
					default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		AnimationController.vAnimationClick(v);
		switch (v.getId()) 
		{
			case R.id.ibChangePosition:
				// Asks for confirmation first; only the dialog's button starts
				// ChangePositionActivity.
				DialogController.vDialogNormal(mActivity, getString(R.string.textviewChangePosition), getString(R.string.textviewChangePositionInfo), true, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogController.vDialogNormalDismiss();
						startActivity(new Intent(mActivity, ChangePositionActivity.class));
					}
				});
			break;

			default:
			break;
		}
		
	}

	@Override
	public void onResume() 
	{
		mTorbeTia.onResume();
		// Called on every resume, so each resume sets a fresh listener and sends a new banner
		// request.
		vInitAdmob();
		if(adView != null)
			adView.resume();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		mTorbeTia.onPause();
		if(adView != null)
			adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Undoes the receiver registration and the location updates started in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				// Super is not called and true is returned, so the default back handling does not
				// run from this key-up. What happens next is left to
				// RalneTecAds.vAdsMoreSoftwareWhenExit, which gets the current interstitial.
				RalneTecAds.vAdsMoreSoftwareWhenExit(mActivity, inAds);
			return true;
	
			default:
			break;
		}
	
		return false;
	}
	
	private void vInitAdmob()
	{
		adView = (AdView)findViewById(R.id.adView);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				// The banner becomes visible only once it has loaded. Each load also builds a new
				// interstitial with the configured ad unit id and starts loading it.
				adView.setVisibility(View.VISIBLE);
				mTorbeTia.vRefreshScreenFull();
				
				// prepare ads
				inAds = new InterstitialAd(mActivity);
				inAds.setAdUnitId(mActivity.getString(R.string.adsIdInterstitial));
				AdRequest adRequest = new AdRequest.Builder().build();
				inAds.loadAd(adRequest);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
