/*
 * Lets the user submit the Wi-Fi network the device is currently connected to, together with a
 * password, a type, an address and a creator name. vInit reads the SSID and BSSID from
 * WifiManager, fills the form, and geocodes MainActivity.lat/lon on a background thread into the
 * address field. onClick checks the network and the required fields before calling vShare. vShare
 * posts the form to ServerConnector.insertWifis off the UI thread and handles the JSON reply back
 * on the UI thread. A reply with result "1" refreshes MainActivity and closes the dialog. Ads
 * follow the same resume, pause and destroy pattern as the other dialogs.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class DialogWifiShare extends DialogFragment implements OnClickListener {

	private Activity mActivity;
	
	private EditText etWifiPassword, etWifiAddress, etWifiUserCreate;
	private Spinner spWifiType;
	private CheckBox cbOpenWifi;
	
	/**
	 * Taken once from the current connection in vInit and sent unchanged by vShare; the user
	 * cannot edit them.
	 */
	private String wifiSSID ,wifiBSSID ;
	
	//------------------------------- ADMOB -------------------------------//
	private AdView adView;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		dialog.setContentView(R.layout.dialog_wifi_share);
		
		dialog.show();
		
		vInit(dialog);

		return dialog;
	}

	private void vInit(Dialog dialog) {
		
		ImageButton ibHeaderLeft, ibHeaderRight;
		TextView tvHeaderTitle, tvWifiHeaderSSID;

		ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_send_white);
		
		tvHeaderTitle.setText(getString(R.string.textviewWifiShare));
		
		tvWifiHeaderSSID = (TextView) dialog.findViewById(R.id.tvWifiHeaderSSID);
		
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi API returns a UTF-8 SSID wrapped in double quotes, so "\"Home\"" becomes Home
		// for both display and upload.
		wifiSSID = wifi.getConnectionInfo().getSSID().replaceAll("\"", "");
		wifiBSSID = wifi.getConnectionInfo().getBSSID();
		tvWifiHeaderSSID.setText(wifiSSID);

		dialog.findViewById(R.id.btWifiHeader).setVisibility(View.GONE);

		etWifiPassword = (EditText) dialog.findViewById(R.id.etWifiPassword);
		etWifiAddress = (EditText) dialog.findViewById(R.id.etWifiAddress);
		etWifiUserCreate = (EditText) dialog.findViewById(R.id.etWifiUserCreate);
		spWifiType = (Spinner) dialog.findViewById(R.id.spWifiType);
		cbOpenWifi = (CheckBox) dialog.findViewById(R.id.cbOpenWifi);
		
		// The spinner shows arrayWifiTypeName, while vShare sends arrayWifiTypeValue at the same
		// position, so the two arrays must stay the same length and order.
		ArrayAdapter<CharSequence> wifiOptionsAdapter = ArrayAdapter.createFromResource(
	    mActivity, R.array.arrayWifiTypeName, R.layout.ui_spinner_item);
		wifiOptionsAdapter
				.setDropDownViewResource(R.layout.ui_spinner_dropdown_item);
		spWifiType.setAdapter(wifiOptionsAdapter);
		
		// Resolve the address off the UI thread, then fill it in
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String address = getAddress(mActivity, MainActivity.lat,
						MainActivity.lon);

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						etWifiAddress.setText(address);
					}
				});
			}
		}).start();
		
		// Pre-fills the creator field; the user can still edit it, and onClick requires it to be
		// non-empty.
		etWifiUserCreate.setText(TextUtils.getEmail(mActivity));

		cbOpenWifi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking "open" disables the password field, and vShare then sends an
						// empty password whatever text the field still holds.
						if (isChecked) {
							etWifiPassword.setEnabled(false);
							etWifiPassword
									.setBackgroundResource(R.drawable.bg_edittext_disable);
						} else {
							etWifiPassword.setEnabled(true);
							etWifiPassword
									.setBackgroundResource(R.drawable.bg_edittext_normal);
						}

					}
				});

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);

	}

	private void vShare() {

		// The loading dialog is shown before the worker starts, and every reply path dismisses it
		// on the UI thread.
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The selected spinner position picks the server value from the parallel value
				// array.
				final String wifiType[] = getResources().getStringArray(R.array.arrayWifiTypeValue);

				final JSONObject jsonObject = ServerConnector.insertWifis(
						wifiSSID,
						wifiBSSID,
						cbOpenWifi.isChecked()?"":etWifiPassword.getText().toString(),
						wifiType[spWifiType.getSelectedItemPosition()],
						Double.toString(MainActivity.lat),
						Double.toString(MainActivity.lon),
						etWifiAddress.getText().toString(),
						etWifiUserCreate.getText().toString());

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						DialogController.vDialogLoadingDismiss();

						// A null reply is treated as a connection failure; a reply with any result
						// other than "1" shows the server's message as a toast.
						if (jsonObject != null) {
							try {

								if (jsonObject.getString(KEY.result).equals("1")) {
									
									// Success triggers MainActivity's Wi-Fi check and closes the
									// form; failures keep the form open so the user can retry.
									MainActivity.vWifiCheck();
									dismiss();
									
								} else {
									ToastController
											.vToastShort(
													mActivity,
													jsonObject
															.getString(KEY.message));
								}
							} catch (JSONException e) {
								// A reply that is missing its keys is only logged, and the loading
								// dialog has already been dismissed.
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
	 * Returns the first match's address lines joined with ", ". For example, the lines "Main St 1"
	 * and "Town" give "Main St 1, Town". No match gives an empty string. Any exception gives the
	 * coordinates formatted with textviewFormatLatLon, so the field still gets a value the user
	 * can submit.
	 */
	private String getAddress(Context context, double lat, double lon) {

		String addressText = "";
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());

			List<Address> listAddress = geocoder.getFromLocation(lat, lon, 1);

			if (listAddress.size() > 0) {

				String address = "";

				// getMaxAddressLineIndex is an inclusive index, hence the <= bound.
				for (int i = 0; i <= listAddress.get(0)
						.getMaxAddressLineIndex(); i++) {

					// The separator goes only between lines, never before the first one.
					if (!address.equals(""))
						address += ", ";

					address += listAddress.get(0).getAddressLine(i);
				}
				
				if(address!="")addressText += address;

			} 

		} catch (Exception e) {
			addressText = String.format(getString(R.string.textviewFormatLatLon), Double.toString(lat), Double.toString(lon));
			e.printStackTrace();
		}

		return addressText;
	}

	@Override
	public void onClick(View v) {

		AnimationController.vAnimationClick(v);

		switch (v.getId()) {
		case R.id.ibHeaderLeft:
			dismiss();
			break;

		case R.id.ibHeaderRight:

			// Without an internet connection nothing is validated or sent; only a toast is shown.
			if (NetworkUtils.isInternetConnected(mActivity)) {

				if (!(etWifiAddress.getText().length() > 0)
						|| !(etWifiUserCreate.getText().length() > 0)) {

					// Each empty required field is checked on its own, so both fields shake and
					// show a toast when both are empty.
					if (etWifiAddress.getText().length()==0) {
						
						etWifiAddress.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
						ToastController.vToastShort(mActivity, getString(R.string.toastTypeAddress));
					}

					if (etWifiUserCreate.getText().length()==0) {
						
						etWifiUserCreate.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
						ToastController.vToastShort(mActivity, getString(R.string.toastTypeName));
					}

				} else {

					// The password is required only when the network is not marked open; sending
					// happens only after every check passes.
					if (cbOpenWifi.isChecked() || etWifiPassword.length() > 0) {
						vShare();
					} else {
						etWifiPassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
						ToastController.vToastShort(mActivity, getString(R.string.toastTypePassword));
					}

				}

			} else {
				ToastController.vToastNoInternet(mActivity);
			}

			break;

		default:
			break;
		}

	}

	// ------------------------------- ADMOB -------------------------------//

	private void vInitAdmob() {

		// Look up the AdView as a resource and load a request.
		adView = (AdView) getDialog().findViewById(R.id.adView);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

	}

	 @Override
	    public void onResume() {
	    	// Looks up the AdView and starts a new ad request on each resume.
	    	vInitAdmob();
	        if (adView != null) adView.resume();
	        super.onResume();
	    }

	    @Override
	    public void onPause() {
	        if (adView != null) adView.pause();
	        super.onPause();
	    }

	    @Override
	    public void onDestroy() {
	        // Releases the AdView before the fragment's own teardown.
	        if (adView != null) adView.destroy();
	        super.onDestroy();
	    }

}
