package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.services.PhotoShareService;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.NetworkUtils;

public class DialogPhotoShareGif extends DialogFragment implements
		OnClickListener {
	private ImageButton ibHeaderLeft, ibHeaderRight;
	private TextView tvHeaderTitle;
	private EditText etPhotoCommentGif;
	private WebView wvPhotoPostGif;
	/**
	 * Set in onAttach, which the lifecycle runs before onCreateDialog, so it is available while
	 * the dialog is built.
	 */
	private Activity mActivity;
	private AdView adView;

	public DialogPhotoShareGif() {
	}// end DialogPhotoShareGif

	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}// end onAttach

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		// The keyboard stays hidden when the dialog opens, even though the layout has a comment
		// field.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_photo_share_gif);
		dialog.show();
		// This must come after setContentView so that findViewById can find the layout's views.
		vInit(dialog);
		return dialog;
	}// end onCreateDialog

	private void vInit(Dialog dialog) {
		tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		wvPhotoPostGif = (WebView) dialog.findViewById(R.id.wvPhotoPostGif);
		etPhotoCommentGif = (EditText) dialog
				.findViewById(R.id.etPhotoCommentGif);

		tvHeaderTitle.setText(getString(R.string.dialogTitleSharePhoto));
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_send_white);
		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);

		wvPhotoPostGif.loadUrl("file:///"
				+ PhotoShareService.getPhotoPath(mActivity));
	}// end vInit

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		// Both header buttons use this listener and are told apart by id.
		if (v.getId() == R.id.ibHeaderLeft) {
			dismiss();
		} else if (v.getId() == R.id.ibHeaderRight) {
			// Offline, a toast is shown and nothing is stored. Online, the comment is saved first,
			// then the service is started, then the dialog closes.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				PhotoShareService.vSavePhotoDes(mActivity, etPhotoCommentGif
						.getText().toString());
				mActivity.startService(new Intent(mActivity,
						PhotoShareService.class));
				dismiss();
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		}
	}// end onClick

	private void vInitAdmob() {
		// This needs the dialog created by onCreateDialog. The ad view is shown only when
		// onAdLoaded fires.
		adView = (AdView) getDialog().findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}// end onAdLoaded
		});
		adView.loadAd(new AdRequest.Builder().build());
	}// end vInitAdmob

	@Override
	public void onResume() {
		// It is called on every resume, so every resume requests another ad.
		vInitAdmob();
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}// end onResume

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}// end onPause

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}// end onDestroy

}// end class
