/*
 * Shows a map of the wifi spots near the position held in MainActivity's static lat, lon and
 * address, with a right-hand drawer listing the same spots. onCreate builds the views, starts a
 * background query whose result fills both the list adapter and the map markers, wires list and
 * marker taps to a bottom info panel, and fills the map style settings list. Each wifi marker
 * stores its list index as its snippet, which is how a marker tap finds its WifiItem in the
 * adapter. The direction button chains a download task and a parse task, then draws the route as a
 * polyline; latLngTo and polyline hold the current target and the drawn route.
 */
package com.ralnetec.wififreecommunity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralnetec.wififreecommunity.adapters.WifiAdapter;
import com.ralnetec.wififreecommunity.adapters.WifiItem;
import com.ralnetec.wififreecommunity.dialogs.DialogWifiInfo;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.DirectionsJSONParser;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;
import com.ralnetec.wififreecommunity.utils.Constants;
import com.ralnetec.wififreecommunity.utils.PhotoDownloader;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.TorbeTia;
import com.torbetia.adapters.OptionAdapter;
import com.torbetia.adapters.OptionItem;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.IntentController;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.NetworkUtils;
import com.torbetia.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends FragmentActivity implements View.OnClickListener
	{
		/**
		 * Kept as a field so the anonymous listeners and the inner AsyncTask classes can pass the
		 * activity where a Context or Activity is needed.
		 */
		private Activity mActivity = this;
		private int radius;
		private AdView adView;
		private GoogleMap map;
		private TextView tvMyLocation, tvEmptyListRight, tvName, tvAddress, tvDistance;
		private ImageView iv;
		private ImageButton ibHeaderRight, ibDirection;
		private DrawerLayout drawerLayout;
		private ListView lvRight;
		private WifiAdapter wifiAdapter;
		private RelativeLayout rlLocation, rlReload, rlSettings;
		/**
		 * Destination of the last route request, set in vDrawPath before the download starts and
		 * read by ParserRouteTask to centre and zoom the camera.
		 */
		private LatLng latLngTo;
		/**
		 * The route currently drawn on the map, or null before the first route; removed before a
		 * new one is added so only one route shows at a time.
		 */
		private Polyline polyline;

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				
				// Order matters: vInitData and vInitListener use the views and the map that
				// vInitUI looks up, and vInitData creates wifiAdapter, which the list and marker
				// listeners read when they fire.
				vInitUI();
				vInitData();
				vInitListener();
				vInitSettings();
				
				TorbeTia.vRefreshScreen(mActivity);
			}


		private void vInitUI()
			{
				setContentView(R.layout.activity_map);
				// Header
				final TextView tvHeaderTitle = (TextView)findViewById(R.id.tvHeaderTitle);
				tvHeaderTitle.setText(getString(R.string.textviewWifiMap));
				final ImageButton ibHeaderLeft = (ImageButton)findViewById(R.id.ibHeaderLeft);
				ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
				ibHeaderLeft.setOnClickListener(this);
				ibHeaderRight = (ImageButton)findViewById(R.id.ibHeaderRight);
				ibHeaderRight.setImageResource(R.drawable.ic_menu_white);
				ibHeaderRight.setOnClickListener(this);

				tvMyLocation = (TextView)findViewById(R.id.tvMyLocation);
				drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
				lvRight = (ListView)findViewById(R.id.lvRight);
				tvEmptyListRight = (TextView)findViewById(R.id.tvEmptyListRight);
				rlReload = (RelativeLayout)findViewById(R.id.rlReLoad);
				rlSettings = (RelativeLayout)findViewById(R.id.rlSettings);
				lvRight.setEmptyView(tvEmptyListRight);
				// Get marker my location
				tvMyLocation.setText(MainActivity.address);
				// Takes the GoogleMap synchronously from the fragment declared in the layout; the
				// marker, camera and style calls below run right after it.
				map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
				map.setMyLocationEnabled(false);
				// The own-position marker gets the address as its snippet, so the marker click
				// listener sees a non-numeric snippet and shows the own-position panel instead of
				// a wifi item.
				map.addMarker(new MarkerOptions().position(new LatLng(MainActivity.lat, MainActivity.lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location)).title(mActivity.getString(R.string.textviewMyPosition)).snippet(MainActivity.address));
				// Zoom is derived from the saved search radius, the same way as in vInitData and
				// the ivMyLocation button, so all three show the same area.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainActivity.lat, MainActivity.lon), Utils.getMapZoomLevel(Utils.getRadius(mActivity))));
				Utils.vSetMapStype(mActivity, map);

				rlLocation = (RelativeLayout)findViewById(R.id.rlLocation);
				iv = (ImageView)findViewById(R.id.iv);
				tvName = (TextView)findViewById(R.id.tvName);
				tvAddress = (TextView)findViewById(R.id.tvAddress);
				tvDistance = (TextView)findViewById(R.id.tvDistance);
				ibDirection = (ImageButton)findViewById(R.id.ibDirection);

				tvMyLocation.setOnClickListener(this);
				rlSettings.setOnClickListener(this);
				findViewById(R.id.ibClose).setOnClickListener(this);
				findViewById(R.id.ibSettings).setOnClickListener(this);
				findViewById(R.id.ivMyLocation).setOnClickListener(this);
				findViewById(R.id.btReload).setOnClickListener(this);
			}


		private void vInitListener()
			{
				// Init list view right
				lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								// Move camera to clicked position and display information
								drawerLayout.closeDrawers();

								// The list position indexes the adapter directly; the stored
								// latitude and longitude strings are parsed here to move the
								// camera.
								final WifiItem item = wifiAdapter.getItem(position);
								map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(item.wifiLatitude), Double.parseDouble(item.wifiLongitude))));
								vInitWifiItemInfo(item);

								// The info panel is only faded in when hidden, so tapping another
								// item while it is open just rebinds its contents without
								// replaying the animation.
								if (rlLocation.getVisibility() == View.GONE)
									{
										rlLocation.setVisibility(View.VISIBLE);
										rlLocation.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
									}
							}
					});
				// Wifi markers carry their list index as snippet, the own position marker carries the address
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
					{

						@Override
						public boolean onMarkerClick(Marker mk)
							{
								map.animateCamera(CameraUpdateFactory.newLatLng(mk.getPosition()));
								// Wifi markers carry their index as snippet, e.g. the third spot
								// from the query has snippet "2" and maps to
								// wifiAdapter.getItem(2); any non-integer snippet is treated as
								// the own-position marker.
								if (TextUtils.isInt(mk.getSnippet()))
									{
										final WifiItem item = wifiAdapter.getItem(Integer.parseInt(mk.getSnippet()));
										vInitWifiItemInfo(item);
									}
								else
									{
										// The own-position branch rebinds the info and share
										// buttons to show and share the own coordinates, because
										// vInitWifiItemInfo may have left them bound to the last
										// wifi item.
										PhotoDownloader.vLoadPhoto(mActivity, R.drawable.ic_my_location, iv);
										tvName.setText(getString(R.string.textviewMyPosition));
										tvAddress.setText(MainActivity.address);
										tvDistance.setVisibility(View.GONE);

										findViewById(R.id.ibInfo).setOnClickListener(new View.OnClickListener()
											{

												@Override
												public void onClick(View v)
													{
														AnimationController.vAnimationClick(v);
														DialogController.vDialogConfirm(mActivity, getString(R.string.textviewMyPosition), getString(R.string.textviewAddress) + ": " + MainActivity.address + "\n" + getString(R.string.textviewLatitude) + ": " + MainActivity.lat + "\n" + getString(R.string.textviewLongitude) + ": " + MainActivity.lon, true);
													}
											});

										findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener()
											{

												@Override
												public void onClick(View v)
													{
														AnimationController.vAnimationClick(v);
														String mapURL = "http://maps.google.com/maps?q=" + MainActivity.lat + ",+" + MainActivity.lon;
														IntentController.vShareText(mActivity, getString(R.string.appName), MainActivity.address + " - " + mapURL);
													}
											});

										// Clears the direction handler so a route can't be
										// requested to the own position.
										findViewById(R.id.ibDirection).setOnClickListener(null);
									}

								if (rlLocation.getVisibility() == View.GONE)
									{
										rlLocation.setVisibility(View.VISIBLE);
										rlLocation.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
									}
								
								// Returning true consumes the tap, so the map's default handling
								// of a marker tap is skipped.
								return true;
							}
					});
			}


		/**
		 * Fills the bottom info panel with the given item and rebinds its three buttons with fresh
		 * listeners that capture this item, replacing whatever an earlier item or the own-position
		 * marker set.
		 */
		private void vInitWifiItemInfo(final WifiItem item)
			{
				PhotoDownloader.vLoadPhoto(mActivity, Utils.getWifiTypeIcon(item.wifiType), iv);
				tvName.setText(item.wifiSSID);
				tvAddress.setText(item.wifiAddress);
				tvDistance.setText(item.wifiDistance);
				tvDistance.setVisibility(View.VISIBLE);

				findViewById(R.id.ibInfo).setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
							{
								AnimationController.vAnimationClick(v);
								// The dialog is only shown when the helper allows it for this tag;
								// the dialog gets no arguments, and the selected item's fields are
								// first copied into WifiAdapter's static selected fields.
								if (DialogUtils.isEnableShowDialogFragment(getSupportFragmentManager(), DialogWifiInfo.class.getSimpleName()))
									{
										// Init adapter show wifi info
										WifiAdapter.selectedWifiId = item.wifiId;
										WifiAdapter.selectedWifiSSID = item.wifiSSID;
										WifiAdapter.selectedWifiPassword = item.wifiPassword;
										WifiAdapter.selectedWifiType = item.wifiType;
										WifiAdapter.selectedWifiAddress = item.wifiAddress;
										WifiAdapter.selectedWifiUserCreate = item.wifiUserCreate;
										WifiAdapter.selectedWifiUserUpdate = item.wifiUserUpdate;
										WifiAdapter.selectedWifiTimeCreate = item.wifiTimeCreate;
										WifiAdapter.selectedWifiTimeUpdate = item.wifiTimeUpdate;

										DialogWifiInfo dialogWifiInfo = new DialogWifiInfo();
										dialogWifiInfo.show(getSupportFragmentManager(), DialogWifiInfo.class.getSimpleName());
									}
							}
					});

				findViewById(R.id.ibShare).setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
							{
								AnimationController.vAnimationClick(v);
								// Shares one line such as "SSID x, password y, address z", built
								// from the labels in string resources.
								IntentController.vShareText(mActivity, getString(R.string.appName), getString(R.string.textviewWifiSSID) + " " + item.wifiSSID + ", " + getString(R.string.textviewWifiPassword) + " " + item.wifiPassword + ", " + getString(R.string.textviewWifiAddress) + " " + item.wifiAddress);
							}
					});

				ibDirection.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
							{
								AnimationController.vAnimationClick(v);
								// Starts the route download from the own position to this item's
								// coordinates.
								vDrawPath(new LatLng(Double.parseDouble(item.wifiLatitude), Double.parseDouble(item.wifiLongitude)));
							}
					});
			}


		/**
		 * Adds a red default marker; callers pass the item's list index as the snippet, which the
		 * marker click listener later parses back to an index.
		 */
		private void vAddMaker(double lat, double lon, String title, String snippet)
			{
				map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title(title).snippet(snippet));
			}


		private void vInitData()
			{
				// The header's right button turns into a rotating spinner while loading and back
				// into the menu icon once the server answer arrives on the UI thread.
				ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);
				ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));

				// A new empty adapter is created on every load, so list positions restart at 0 and
				// match the marker indexes assigned in the loop below.
				wifiAdapter = new WifiAdapter(mActivity);
				lvRight.setAdapter(wifiAdapter);
				tvEmptyListRight.setText(getString(R.string.textviewLoading));
				rlReload.setVisibility(View.GONE);
				rlLocation.setVisibility(View.GONE);
				drawerLayout.closeDrawers();
				// The server call runs on a plain background thread; all view and map changes are
				// posted back with runOnUiThread.
				new Thread(new Runnable()
					{
						@Override
						public void run()
							{
								// Sends the own coordinates as strings, plus a constant 1, and
								// gets back a JSONObject, or null, which is handled as a failed
								// request below.
								final JSONObject jsonObject = ServerConnector.selectWifis(Double.toString(MainActivity.lat), Double.toString(MainActivity.lon), 1);
								mActivity.runOnUiThread(new Runnable()
									{

										@Override
										public void run()
											{
												ibHeaderRight.setImageResource(R.drawable.ic_menu_white);
												ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));

												// Three outcomes: result "1" fills list and map; any
												// other result shows the empty text and opens the
												// drawer; a null answer or a JSON error shows the
												// reload button and opens the drawer.
												if (jsonObject != null)
													{
														try
															{
																if (jsonObject.getString(KEY.result).equals("1"))
																	{
																		// Add marker in map and add wifis to list view
																		JSONArray jsonArray = jsonObject.getJSONArray(KEY.wifis);
																		// Items are added one by one, so a JSONException
																		// part way through leaves the items already added in
																		// the list and on the map.
																		for (int i = 0; i < jsonArray.length(); i++)
																			{
																				JSONObject json = jsonArray.getJSONObject(i);
																				String wifiId = json.getString(KEY.wifiId);
																				String wifiSSID = json.getString(KEY.wifiSSID);
																				String wifiPassword = json.getString(KEY.wifiPassword);
																				String wifiType = json.getString(KEY.wifiType);
																				String wifiLatitude = json.getString(KEY.wifiLatitude);
																				String wifiLongitude = json.getString(KEY.wifiLongitude);
																				String wifiAddress = json.getString(KEY.wifiAddress);
																				String wifiUserCreate = json.getString(KEY.wifiUserCreate);
																				String wifiUserUpdate = json.getString(KEY.wifiUserUpdate);
																				String wifiTimeCreate = json.getString(KEY.wifiTimeCreate);
																				String wifiTimeUpdate = json.getString(KEY.wifiTimeUpdate);
																				String wifiDistance = json.getString(KEY.wifiDistance);

																				wifiAdapter.add(new WifiItem(wifiId, wifiSSID, wifiPassword, wifiType, wifiLatitude, wifiLongitude, wifiAddress, wifiUserCreate, wifiUserUpdate, wifiTimeCreate, wifiTimeUpdate, wifiDistance));
																				// The loop index i becomes the marker snippet, tying
																				// each marker to the adapter position of the item
																				// added just before it.
																				vAddMaker(Double.parseDouble(wifiLatitude), Double.parseDouble(wifiLongitude), wifiSSID, Integer.toString(i));
																			}
																		// Recentres on the own position with the
																		// radius-based zoom once all markers are placed.
																		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainActivity.lat, MainActivity.lon), Utils.getMapZoomLevel(Utils.getRadius(mActivity))));
																	}
																else
																	{
																		// An answer with a result other than "1" means no
																		// spots were returned; the drawer is opened so the
																		// empty text is seen.
																		tvEmptyListRight.setText(getString(R.string.textviewWifiEmpty));
																		drawerLayout.openDrawer(findViewById(R.id.layoutRight));
																	}
															}
														catch (JSONException e)
															{
																e.printStackTrace();
																rlReload.setVisibility(View.VISIBLE);
																drawerLayout.openDrawer(findViewById(R.id.layoutRight));
															}
													}
												else
													{
														// The reload button in the drawer calls vInitData
														// again, but only when a network connection is
														// present.
														rlReload.setVisibility(View.VISIBLE);
														drawerLayout.openDrawer(findViewById(R.id.layoutRight));
													}
											}
									});
							}
					}).start();
			}


		/**
		 * Downloads the directions response for the URL built in vDrawPath, then hands the text to
		 * ParserRouteTask.
		 */
		private class DownloadRouteTask extends AsyncTask<String, Void, String>
			{

				@Override
				protected String doInBackground(String... url)
					{
						// For storing data from web service
						String data = "";
						// Any failure is swallowed and the empty string is returned; the parser
						// then fails on it and the route step shows its error toast.
						try
							{
								// Fetching the data from web service
								data = Constants.downloadUrl(url[0]);
							}
						catch (Exception e)
							{
							}
						// Returns "" on failure, never null, so the parse task always receives a
						// string.
						return data;
					}


				@Override
				protected void onPostExecute(String result)
					{
						// Runs on the UI thread once the download ends, and starts the parse task
						// from there.
						super.onPostExecute(result);

						// Parsing the data in non-ui thread
						new ParserRouteTask().execute(result);
					}
			}


		/** Parses the directions JSON into routes and draws them on the map */
		private class ParserRouteTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
			{

				@Override
				protected List<List<HashMap<String, String>>> doInBackground(String... jsonData)
					{
						// Builds a list of routes, each a list of points stored as maps with "lat"
						// and "lng" string values.
						JSONObject jObject;
						List<List<HashMap<String, String>>> routes = null;
						try
							{
								// An empty or malformed response makes the JSONObject constructor
								// throw; the catch leaves routes as null.
								jObject = new JSONObject(jsonData[0]);
								DirectionsJSONParser parser = new DirectionsJSONParser();
								routes = parser.parse(jObject);
							}
						catch (Exception e)
							{
							}
						return routes;
					}


				@Override
				protected void onPostExecute(List<List<HashMap<String, String>>> result)
					{
						// The previous route is removed first, even when parsing failed, so a
						// stale route never stays next to a new destination.
						if (polyline != null)
							{
								polyline.remove();
							}

						ArrayList<LatLng> points = null;
						PolylineOptions lineOptions = null;

						// Traversing through all the routes
						for (int i = 0; result != null && i < result.size(); i++)
							{
								// A fresh options object per route means each pass replaces the
								// previous one, and after the loop lineOptions holds only the last
								// route.
								points = new ArrayList<LatLng>();
								lineOptions = new PolylineOptions();
								// Fetching i-th route
								List<HashMap<String, String>> path = result.get(i);

								// Fetching all the points in i-th route
								for (int j = 0; j < path.size(); j++)
									{
										HashMap<String, String> point = path.get(j);

										double lat = Double.parseDouble(point.get("lat"));
										double lng = Double.parseDouble(point.get("lng"));
										LatLng position = new LatLng(lat, lng);
										points.add(position);
									}
								// Adding all the points in the route to LineOptions
								lineOptions.addAll(points);
								// Every drawn route is 10 pixels wide and red.
								lineOptions.width(10);
								lineOptions.color(Color.RED);
							}
						// Drawing polyline in the Google Map for the last route
						try
							{
								// When no route was parsed, lineOptions is still null and adding
								// it fails; the catch then reports that no direction could be
								// found.
								polyline = map.addPolyline(lineOptions);
							}
						catch (Exception e)
							{
								e.printStackTrace();
								ToastController.vToastShort(mActivity, getString(R.string.toastCannotGetTheDirection));
							}
						// Stops the blink started in vDrawPath, whether or not a route was drawn.
						ibDirection.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));
						// The camera moves to the midpoint between own position and destination,
						// e.g. (10, 20) and (10.02, 20.04) give (10.01, 20.02), with a zoom picked
						// from the distance between them minus 1000.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((MainActivity.lat + latLngTo.latitude) / 2, (MainActivity.lon + latLngTo.longitude) / 2), Utils.getMapZoomLevel(Utils.getDistance(new LatLng(MainActivity.lat, MainActivity.lon), latLngTo) - 1000)));

						// Clicks the close button so the info panel fades out and leaves the route
						// in view.
						findViewById(R.id.ibClose).performClick();
					}
			}


		/**
		 * Starts a route request to the given point; the blink animation on the direction button
		 * shows progress until ParserRouteTask stops it.
		 */
		private void vDrawPath(LatLng mLatLngTo)
			{
				ibDirection.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.blink));
				latLngTo = mLatLngTo;
				String url = Utils.getDirectionsUrl(new LatLng(MainActivity.lat, MainActivity.lon), latLngTo);
				// The download runs in an AsyncTask whose onPostExecute chains the parse task, so
				// the map is only touched on the UI thread.
				new DownloadRouteTask().execute(url);
			}


		/**
		 * Rebuilds the map style list from the saved style each time it is called, so after a
		 * change the checked row follows the new saved value.
		 */
		private void vInitSettings()
			{
				final OptionAdapter optionAdapter = new OptionAdapter(mActivity);
				// Row 0 is a header; rows 1 to 4 are the four styles, checked when they equal the
				// saved style, with the first and last rows flagged differently from the middle
				// ones.
				optionAdapter.add(new OptionItem(getString(R.string.textviewMapStyle), true, false, false, false, false, false));
				optionAdapter.add(new OptionItem(getString(R.string.textviewMapStyleNormal), false, false, true, Utils.getMapStyle(mActivity) == Utils.mapStyleNormal, true, false));
				optionAdapter.add(new OptionItem(getString(R.string.textviewMapStyleTerrain), false, false, true, Utils.getMapStyle(mActivity) == Utils.mapStyleTerrain, false, false));
				optionAdapter.add(new OptionItem(getString(R.string.textviewMapStyleSatellite), false, false, true, Utils.getMapStyle(mActivity) == Utils.mapStyleSatellite, false, false));
				optionAdapter.add(new OptionItem(getString(R.string.textviewMapStyleHybrid), false, false, true, Utils.getMapStyle(mActivity) == Utils.mapStyleHybrid, false, true));

				final ListView lvSettings = (ListView)findViewById(R.id.lvSettings);
				lvSettings.setAdapter(optionAdapter);
				lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								// Tapping any style row also clicks the settings overlay, which
								// slides the panel away through onClick.
								if (position != 0)
									{
										rlSettings.performClick();
									}
								switch (position)
									{
										case 1:
											Utils.vSaveMapStyle(mActivity, Utils.mapStyleNormal);
											Utils.vSetMapStype(mActivity, map);
											// Saves, applies to the map, then rebuilds the list,
											// which also installs a new adapter and a new
											// listener.
											vInitSettings();
											break;
										case 2:
											Utils.vSaveMapStyle(mActivity, Utils.mapStyleTerrain);
											Utils.vSetMapStype(mActivity, map);
											vInitSettings();
											break;
										case 3:
											Utils.vSaveMapStyle(mActivity, Utils.mapStyleSatellite);
											Utils.vSetMapStype(mActivity, map);
											vInitSettings();
											break;
										case 4:
											Utils.vSaveMapStyle(mActivity, Utils.mapStyleHybrid);
											Utils.vSetMapStype(mActivity, map);
											vInitSettings();
											break;
									}
							}
					});
			}


		/**
		 * Every click plays the click animation first, then dispatches on the view id.
		 */
		@Override
		public void onClick(View v)
			{
				AnimationController.vAnimationClick(v);

				switch (v.getId())
					{
						case R.id.ivMyLocation:
							map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainActivity.lat, MainActivity.lon), Utils.getMapZoomLevel(Utils.getRadius(mActivity))));
							break;
						case R.id.tvMyLocation:
							// The address text delegates to the my-location button so both
							// recentre the map the same way.
							findViewById(R.id.ivMyLocation).performClick();
							break;
						case R.id.ibSettings:
							rlSettings.setVisibility(View.VISIBLE);
							rlSettings.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_in));
							break;
						case R.id.btReload:
							// Reloading needs a network connection; without one only a toast is
							// shown and the current list stays.
							if (NetworkUtils.isInternetConnected(mActivity))
								{
									vInitData();
								}
							else
								{
									ToastController.vToastCannotConnectToServer(mActivity);
								}
							break;
						// The settings overlay itself is the close target: tapping it, a style
						// row, or Back slides it down and hides it.
						case R.id.rlSettings:
							rlSettings.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_out));
							rlSettings.setVisibility(View.GONE);
							break;
						case R.id.ibHeaderLeft:
							finish();
							break;
						case R.id.ibHeaderRight:
							drawerLayout.openDrawer(findViewById(R.id.layoutRight));
							break;
						case R.id.ibClose:
							rlLocation.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
							rlLocation.setVisibility(View.GONE);
							break;
					}
			}


		@Override
		public void onResume()
			{
				// The ad view is looked up and a new ad request is sent on every resume, not only
				// on the first.
				vInitAdmob();
				if (adView != null)
					{
						adView.resume();
					}
				super.onResume();
			}


		@Override
		public void onPause()
			{
				// adView is only assigned in vInitAdmob, so the check guards the pause and destroy
				// calls.
				if (adView != null)
					{
						adView.pause();
					}
				super.onPause();
			}


		@Override
		protected void onDestroy()
			{
				if (adView != null)
					{
						adView.destroy();
					}
				super.onDestroy();
			}


		/**
		 * Back first closes the settings overlay when it is open and finishes the activity
		 * otherwise; other keys are not consumed.
		 */
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
			{
				boolean isKeyUp = false;
				switch (keyCode)
					{
						case KeyEvent.KEYCODE_BACK:
							if (rlSettings.getVisibility() == View.VISIBLE)
								{
									rlSettings.performClick();
								}
							else
								{
									finish();
								}
							isKeyUp = true;
							break;
					}
				// False for any key other than Back, so those key events are left to other
				// handlers.
				return isKeyUp;
			}


		/**
		 * Looks up the ad view from the layout and starts loading an ad in the background.
		 */
		private void vInitAdmob()
			{
				adView = (AdView)findViewById(R.id.adView);
				// Create an ad listener to know when the ad is loaded
				adView.setAdListener(new AdListener()
					{
						@Override
						public void onAdLoaded()
							{
								// Shows the ad view only once an ad has loaded.
								adView.setVisibility(View.VISIBLE);
							}
					});

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				adView.loadAd(adRequest);
			}
	}
