/*
 * Lets the user edit and submit the details of the Wi-Fi network the device is connected to, then
 * report success or failure. onCreateDialog builds and shows the dialog and calls vInit, which
 * reads the SSID and BSSID, pre-fills fields from static values on MainActivity and starts a
 * background reverse-geocoding of MainActivity.lat/lon into the address field. The send button in
 * onClick validates the fields and calls vUpdate, which posts the data from a worker thread and
 * handles the JSON reply on the UI thread. The ad view is loaded in onResume and paused and
 * destroyed in the matching lifecycle callbacks.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.wififreecommunity.MainActivity;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.NetworkUtils;
import com.torbetia.utils.TextUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWifiUpdate extends DialogFragment implements View.OnClickListener {

	/**
	 * Set in onAttach, which runs before onCreateDialog, so vInit, vUpdate and their worker
	 * threads can use it as a Context.
	 */
	private Activity mActivity;
	private EditText etWifiPassword;
	private EditText etWifiAddress;
	private EditText etWifiUserUpdate;
	private CheckBox cbOpenWifi;
	private Spinner spWifiType;
	
	//Admob
	private AdView adView;

	/**
	 * Captured once in vInit from the current connection and sent unchanged by vUpdate, so they
	 * name the network connected when the dialog opened.
	 */
	private String wifiSSID;
	private String wifiBSSID;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Content is set before vInit because vInit finds views inside this dialog; the dialog is
	 * shown here and also returned to the fragment.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = DialogUtils.getNewDialog(mActivity);

		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		dialog.setContentView(R.layout.dialog_wifi_update);
		dialog.show();

		vInit(dialog);
		return dialog;
	}

	/**
	 * Wires the header, fills every field from the current connection and MainActivity's stored
	 * values, and registers this fragment as the click listener for both header buttons.
	 */
	private void vInit(Dialog dialog) {
		ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ImageButton ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);

		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_send_white);
		tvHeaderTitle.setText(getString(R.string.textviewWifiUpdate));

		TextView tvWifiHeaderSSID = (TextView) dialog.findViewById(R.id.tvWifiHeaderSSID);

		final WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		// The platform reports SSIDs wrapped in double quotes, so "\"Cafe\"" becomes Cafe before
		// it is shown and sent.
		this.wifiSSID = wifi.getConnectionInfo().getSSID().replaceAll("\"", "");
		this.wifiBSSID = wifi.getConnectionInfo().getBSSID();
		tvWifiHeaderSSID.setText(this.wifiSSID);
		dialog.findViewById(R.id.btWifiHeader).setVisibility(View.GONE);

		this.etWifiPassword = (EditText) dialog.findViewById(R.id.etWifiPassword);
		this.etWifiAddress = (EditText) dialog.findViewById(R.id.etWifiAddress);
		this.etWifiUserUpdate = (EditText) dialog.findViewById(R.id.etWifiUserUpdate);
		this.spWifiType = (Spinner) dialog.findViewById(R.id.spWifiType);
		this.cbOpenWifi = (CheckBox) dialog.findViewById(R.id.cbOpenWifi);
		
		//Set dia chi tu GPS dien vao khung dia chi
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread because Geocoder lookups block. The result is posted back
				// with runOnUiThread, since views may only be changed on the UI thread.
				final String address = getAddress(mActivity, MainActivity.lat, MainActivity.lon);
				
				//Update len UI
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						etWifiAddress.setText(address);
					}
				});
			}
		}).start();

		this.etWifiPassword.setText(MainActivity.wifiPasswordUpdate);
		this.etWifiUserUpdate.setText(TextUtils.getEmail(mActivity));

		ArrayAdapter<CharSequence> wifiOptionsAdapter = ArrayAdapter.createFromResource(mActivity, R.array.arrayWifiTypeName, R.layout.ui_spinner_item);
		wifiOptionsAdapter.setDropDownViewResource(R.layout.ui_spinner_dropdown_item);
		spWifiType.setAdapter(wifiOptionsAdapter);
		// The stored type is a 1-based numeric string while spinner positions start at 0, so "2"
		// selects position 1.
		spWifiType.setSelection(Integer.parseInt(MainActivity.wifiTypeUpdate) - 1);
		
		// Starts checked when TextUtils.isStringNull accepts the stored password, so an open
		// network opens with the box ticked.
		cbOpenWifi.setChecked(TextUtils.isStringNull(MainActivity.wifiPasswordUpdate));
		cbOpenWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etWifiPassword.setEnabled(false);
					etWifiPassword.setBackgroundResource(R.drawable.bg_edittext_disable);
				} else {
					etWifiPassword.setEnabled(true);
					etWifiPassword.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});
		
		// The listener was attached after setChecked, so it did not fire for the initial state;
		// the disabled look has to be applied here by hand.
		if (this.cbOpenWifi.isChecked()) {
			this.etWifiPassword.setEnabled(false);
			this.etWifiPassword.setBackgroundResource(R.drawable.bg_edittext_disable);
		}
		
		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
	}

	/**
	 * Shows a loading dialog, sends the form from a worker thread and returns to the UI thread to
	 * dismiss the loader and act on the reply.
	 */
	private void vUpdate() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Position-parallel to arrayWifiTypeName, which backs the spinner, so the selected
				// display position maps to the value sent to the server.
				final String[] valueArray = getResources().getStringArray(R.array.arrayWifiTypeValue);
				
				// A ticked open-network box sends an empty password whatever the field holds.
				final JSONObject jsonObject = ServerConnector.updateWifis(
						wifiSSID,
						wifiBSSID,
						cbOpenWifi.isChecked() ? "" : etWifiPassword.getText().toString(),
						valueArray[spWifiType.getSelectedItemPosition()],
						Double.toString(MainActivity.lat),
						Double.toString(MainActivity.lon),
						etWifiAddress.getText().toString(),
						etWifiUserUpdate.getText().toString());

				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();

						// A null reply is shown as a connection failure. Result "1" refreshes
						// MainActivity's Wi-Fi check and closes the dialog; any other result shows
						// the server's message. A JSONException is only printed, with the loader
						// already gone.
						if (jsonObject != null) {
							try {
								if (jsonObject.getString(KEY.result).equals("1")) {
									MainActivity.vWifiCheck();
									dismiss();
								} else {
									ToastController.vToastShort(mActivity, jsonObject.getString(KEY.message));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastController.vToastCannotConnectToServer(mActivity);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Asks for at most one Geocoder match and joins its address lines. It returns "" when there is
	 * no match and a formatted lat/lon string when the lookup throws.
	 */
	private String getAddress(Context mContext, double lat, double lon) {
		String addressText = "";
		
        try {
	        Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
	        List<Address> addresses = geoCoder.getFromLocation(lat, lon, 1);
	
	        if (addresses.size() > 0) {
	        	String mAddress = "";
	        	for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++) {
	        		if (!mAddress.equals(""))
	        			mAddress += ", ";
	        		mAddress += addresses.get(0).getAddressLine(index);
	        	}
	        	if (mAddress != "")
	        		addressText += mAddress;
	        	return addressText;
	        }
        } catch(Exception e) {
        	addressText = String.format(getString(R.string.textviewFormatLatLon), Double.toString(lat), Double.toString(lon));
        	e.printStackTrace();
        }
		return addressText;
    }
	
	/**
	 * Both buttons play the click animation first. Back only dismisses; send requires a Wi-Fi
	 * connection and then validates the fields.
	 */
	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
			case R.id.ibHeaderLeft:
				dismiss();
				break;
			case R.id.ibHeaderRight:
				if (NetworkUtils.isWifiConnected(mActivity)) {
					// Address and user must be non-empty; a password is needed only when the
					// open-network box is unticked.
					if (this.etWifiAddress.getText().length() > 0 && this.etWifiUserUpdate.getText().length() > 0) {
						if (this.cbOpenWifi.isChecked() || this.etWifiPassword.getText().length() > 0) {
							vUpdate();
						} else {
							this.etWifiPassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
							ToastController.vToastShort(mActivity, getString(R.string.toastTypePassword));
						}
					} else {
						// Each empty field is checked on its own, so when both are empty both
						// shake and two toasts are queued.
						if (this.etWifiAddress.getText().length() == 0) {
							this.etWifiAddress.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
							ToastController.vToastShort(mActivity, getString(R.string.toastTypeAddress));
						}
						if (this.etWifiUserUpdate.getText().length() == 0) {
							this.etWifiUserUpdate.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
							ToastController.vToastShort(mActivity, getString(R.string.toastTypeName));
						}
					}
				} else {
					ToastController.vToastNoInternet(mActivity);
				}
				break;
		}
	}
	
	/**
	 * getDialog() must already exist, which holds by onResume. The ad view becomes visible only
	 * once an ad has loaded.
	 */
	private void vInitAdmob() {
		adView = (AdView) this.getDialog().findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adView.setVisibility(AdView.VISIBLE);
			}
		});
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	@Override
	public void onResume() {
		// Called on every resume, so each return to the foreground sends a new ad request before
		// resume is called.
		vInitAdmob();
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// adView is assigned only in onResume, so the null check covers a pause or destroy that
		// comes before any resume.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
