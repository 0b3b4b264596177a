/*
 * Lets the user pick a new position on a map. It puts a marker at MainActivity's static lat and
 * lon, and a long press writes the pressed point back into those fields, turns off automatic
 * location updates and has MainActivity reload its address before this screen closes. The header
 * back button closes the screen without changing anything. A banner ad is requested on each resume
 * and is paused, resumed and destroyed along with the activity.
 */
package com.ralnetec.wififreecommunity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.TorbeTia;
import com.torbetia.controllers.AnimationController;

public class ChangePositionActivity extends FragmentActivity implements View.OnClickListener
{
	//vars
	private Activity mActivity = this;
	private GoogleMap map;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before vInitListener, because this step assigns map, which the listener setup
		// uses.
		vInitUI();//khoi tao giao dien
		
		vInitListener();//khoi tao lang nghe
		
		TorbeTia.vRefreshScreen(mActivity);
	}
	
	private void vInitUI()
	{
		setContentView(R.layout.activity_change_position);
		//header
		TextView tvHeaderTitle = (TextView)findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(getString(R.string.textviewChangePosition));
		//left
		ImageButton ibHeaderLeft = (ImageButton) findViewById(R.id.ibHeaderLeft);
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderLeft.setOnClickListener(this);
		//init Google Map
		// Getting reference to the SupportMapFragment of activity_change_position.xml
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Getting GoogleMap object from the fragment
        map = fm.getMap();
        map.setMyLocationEnabled(false);
        //add marker
        map.addMarker(new MarkerOptions().position(new LatLng(MainActivity.lat, MainActivity.lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location))
				.title(mActivity.getString(R.string.textviewMyPosition)).snippet(MainActivity.address));
        //set camera
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainActivity.lat, MainActivity.lon), Utils.getMapZoomLevel(Utils.getRadius(mActivity))));
        Utils.vSetMapStype(mActivity, map);
	}
	
	private void vInitListener()
	{
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng point) 
			{
				MainActivity.lat = point.latitude;
				MainActivity.lon = point.longitude;
				// Clearing this flag makes MainActivity.onLocationChanged ignore later fixes, so
				// the picked point is not overwritten until MainActivity.vInitLocation sets it
				// back to true.
				MainActivity.isAutoUpdateLocation = false;
				// Refreshes MainActivity's location label from the new lat and lon. It relies on
				// MainActivity having been created, because it uses that activity's static
				// mActivity and tvMyLocation.
				MainActivity.vInitLocationInfo();
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		AnimationController.vAnimationClick(v);
		switch (v.getId()) 
		{
			case R.id.ibHeaderLeft:
				finish();
			break;

			default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so each return to this screen sets a new listener and sends a new
		// banner request.
		vInitAdmob();
		if(adView != null)
			adView.resume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(adView != null)
			adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}
	
	private void vInitAdmob()
	{
		adView = (AdView)findViewById(R.id.adView);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
