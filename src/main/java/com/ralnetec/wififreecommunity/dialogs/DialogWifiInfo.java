/*
 * Shows the details of the Wi-Fi entry currently held in WifiAdapter's static selected fields, in
 * a full dialog with a back button and a share button in its header. onCreateDialog builds the
 * dialog from dialog_wifi_info and calls vInit once, which copies those static fields into the
 * views and wires the header buttons to onClick. The selected fields must therefore be set before
 * the dialog is created. An AdView from the same layout is looked up and loaded on each onResume,
 * then paused and destroyed along with the fragment.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.adapters.WifiAdapter;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.IntentController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.TextUtils;

public class DialogWifiInfo extends DialogFragment implements OnClickListener {
	
	/**
	 * Captured in onAttach so that later calls can use the host activity as a Context.
	 */
	private Activity mActivity;
	/**
	 * Text shown for the password, either the stored password or the localized "no password"
	 * string; the share action reuses it.
	 */
	private String wifiPassword;
	private TextView tvWifiPasswordInfo, tvWifiTypeInfo, tvWifiAddressInfo,
			tvWifiUserCreateInfo, tvWifiUserUpdateInfo, tvWifiTimeCreateInfo,
			tvWifiTimeUpdateInfo;


	// ------------------------------- ADMOB -------------------------------//
	private AdView adView;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The content view must be set before vInit, because vInit finds every view by id inside
		// this layout.
		Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_wifi_info);

		dialog.show();

		vInit(dialog);

		return dialog;
	}

	private void vInit(Dialog dialog) {

		ImageButton ibHeaderLeft, ibHeaderRight;
		TextView tvHeaderTitle, tvWifiHeaderSSID, tvWifiHeaderInfo;
		ImageView ivWifiHeader;

		ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_share_white);
		
		tvHeaderTitle.setText(getString(R.string.textviewWifiInfo));

		ivWifiHeader = (ImageView) dialog.findViewById(R.id.ivWifiHeader);
		tvWifiHeaderSSID = (TextView) dialog.findViewById(R.id.tvWifiHeaderSSID);
		tvWifiHeaderInfo = (TextView) dialog.findViewById(R.id.tvWifiHeaderInfo);
	
		// selectedWifiType is a numeric string, and the same value also selects the type name
		// below.
		ivWifiHeader.setImageResource(Utils.getWifiTypeIcon(WifiAdapter.selectedWifiType));
		tvWifiHeaderSSID.setText(WifiAdapter.selectedWifiSSID);
		tvWifiHeaderInfo.setText(WifiAdapter.selectedWifiAddress);

		// The shared header layout has a button that this dialog does not use.
		dialog.findViewById(R.id.btWifiHeader).setVisibility(View.GONE);

		tvWifiPasswordInfo = (TextView) dialog.findViewById(R.id.tvWifiPasswordInfo);
		tvWifiTypeInfo = (TextView) dialog.findViewById(R.id.tvWifiTypeInfo);
		tvWifiAddressInfo = (TextView) dialog.findViewById(R.id.tvWifiAddressInfo);
		tvWifiUserCreateInfo = (TextView) dialog
				.findViewById(R.id.tvWifiUserCreateInfo);
		tvWifiUserUpdateInfo = (TextView) dialog
				.findViewById(R.id.tvWifiUserUpdateInfo);
		tvWifiTimeCreateInfo = (TextView) dialog
				.findViewById(R.id.tvWifiTimeCreateInfo);
		tvWifiTimeUpdateInfo = (TextView) dialog
				.findViewById(R.id.tvWifiTimeUpdateInfo);

		// A null-like password is replaced by display text, so the field never shows an empty
		// value.
		wifiPassword = TextUtils
				.isStringNull(WifiAdapter.selectedWifiPassword) ? getString(R.string.textviewWifiNoPassword)
				: WifiAdapter.selectedWifiPassword;
		
		tvWifiPasswordInfo.setText(wifiPassword);
		// The type is stored 1-based while the array is 0-based; for example, type "2" gives index
		// 2 - 1 = 1, the second name in arrayWifiTypeName.
		tvWifiTypeInfo.setText(getResources().getStringArray(
				R.array.arrayWifiTypeName)[Integer
				.parseInt(WifiAdapter.selectedWifiType) - 1]);
		tvWifiAddressInfo.setText(WifiAdapter.selectedWifiAddress);
		tvWifiUserCreateInfo.setText(WifiAdapter.selectedWifiUserCreate);
		tvWifiUserUpdateInfo.setText(WifiAdapter.selectedWifiUserUpdate);
		tvWifiTimeCreateInfo.setText(WifiAdapter.selectedWifiTimeCreate);
		tvWifiTimeUpdateInfo.setText(WifiAdapter.selectedWifiTimeUpdate);

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The click animation plays for every clicked view before its action is chosen.
		AnimationController.vAnimationClick(v);

		switch (v.getId()) {
		case R.id.ibHeaderLeft:
			dismiss();
			break;

		case R.id.ibHeaderRight:
			// The SSID and address are read from WifiAdapter again at click time, but the password
			// comes from the value captured in vInit, so a missing password is shared as the
			// placeholder text.
			IntentController.vShareText(
					mActivity,
					getString(R.string.appName),
					getString(R.string.textviewWifiSSID)+" "+WifiAdapter.selectedWifiSSID+", "
					+getString(R.string.textviewWifiPassword)+" "+wifiPassword+", "
					+getString(R.string.textviewWifiAddress)+" "+WifiAdapter.selectedWifiAddress);
			break;
			
		default:
			break;
		}
	}

	// ------------------------------- ADMOB -------------------------------//

	private void vInitAdmob() {

		// Look up the AdView as a resource and load a request.
		adView = (AdView) getDialog().findViewById(R.id.adView);

		// The listener makes the ad visible only once an ad has loaded, so the view keeps the
		// visibility set in the layout until then.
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
		// The ad lookup and request run on each resume, before the existing ad is resumed.
		vInitAdmob();
		if (adView != null)
			adView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The AdView is released before the fragment's own teardown.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

}
