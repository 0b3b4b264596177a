/*
 * Lets the signed-in user choose a new password in a dialog. The header's right button checks the
 * two entries on the UI thread, then a worker thread sends the change to the server, and the reply
 * is handled back on the UI thread. On success the new password is written into the stored user
 * info and passed to DialogMain. The stored password changes only after the server accepts the
 * change, because later requests authenticate with whatever is stored.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.User;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.NetworkUtils;
import com.torbetia.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangePassword extends DialogFragment implements View.OnClickListener{
	private Activity mActivity;
	private EditText etNewPassword, etNewPasswordAgain;

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept before the dialog is built, because onCreateDialog and the worker
		// thread use it for context, strings and posting back to the UI thread.
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		dialog.setContentView(R.layout.dialog_change_password);

		dialog.show();

		// vInit has to run after setContentView, or its findViewById calls return null.
		vInit(dialog);

		return dialog;
	}

	private void vInit(Dialog dialog) {
		TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ImageButton ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		tvHeaderTitle.setText(getString(R.string.dialogTitleChangePassword));
		etNewPassword = (EditText) dialog.findViewById(R.id.etNewPassword);
		etNewPasswordAgain = (EditText) dialog.findViewById(R.id.etNewPasswordAgain);

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
	}

	/**
	 * Shows a loading dialog, runs the request on a new thread so the network call stays off the
	 * UI thread, then handles the reply on the UI thread.
	 */
	private void vChangePassword(final String newPassword) {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is a blocking request, and a null reply is reported below as no connection
				// to the server.
				final JSONObject jsonObject = User.setPassword(mActivity, newPassword);

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loading dialog is dismissed first on every path, success or failure.
						DialogController.vDialogLoadingDismiss();

						if (jsonObject == null) {
							ToastController.vToastCannotConnectToServer(mActivity);
							return;
						}
						try {
							// The result flag arrives as a string and is parsed to an int before
							// it is compared with queryResultSuccess. A missing key throws
							// JSONException and ends in the catch below.
							if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								// Store the new password, the rest unchanged
								UserSigned.vSaveUserInfo(mActivity,
										UserSigned.getUserId(mActivity),
										UserSigned.getUserAccount(mActivity),
										newPassword,
										UserSigned.getUserName(mActivity),
										UserSigned.getUserCover(mActivity),
										UserSigned.getUserAvatar(mActivity),
										UserSigned.getUserGCMId(mActivity),
										UserSigned.getUserEmail(mActivity),
										UserSigned.getUserGender(mActivity),
										UserSigned.getUserBirthdayDate(mActivity),
										UserSigned.getUserBirthdayMonth(mActivity),
										UserSigned.getUserBirthdayYear(mActivity),
										UserSigned.getUserLanguage(mActivity),
										UserSigned.getUserAddress(mActivity));

								// Sign the web view in again with the new password
								DialogMain.vUpdatePass(UserSigned.getUserAccount(mActivity), newPassword);

								ToastController.vToastShort(mActivity, getString(R.string.toastChangePasswordSuccess));

								// The dialog closes only on success; otherwise it stays open so
								// the user can try again.
								dismiss();
							} else {
								ToastController.vToastErrorGeneral(mActivity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastController.vToastErrorGeneral(mActivity);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);

		if (v.getId() == R.id.ibHeaderLeft) {
			dismiss();
		} else if (v.getId() == R.id.ibHeaderRight) {
			// The checks run in this order: connectivity, minimum length, match, then TextUtils's
			// format rule. Only the first failure is reported.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
				String newPassword = etNewPassword.getText().toString();
				// Both fields need at least 5 characters, so with "abcd" (4 characters) this test
				// fails and the short-password toast shows.
				if (etNewPassword.length() > 4 && etNewPasswordAgain.length() > 4) {
					if (newPassword.equals(etNewPasswordAgain.getText().toString())) {
						if (TextUtils.isAccountPasswordOk(newPassword)) {
							vChangePassword(newPassword);
						} else {
							ToastController.vToastShort(mActivity, getString(R.string.toastTypeAccountPasswordMatch));
							etNewPassword.startAnimation(shake);
							etNewPasswordAgain.startAnimation(shake);
						}
					} else {
						ToastController.vToastLong(mActivity, getString(R.string.toastWrongPasswordAgain));
						etNewPasswordAgain.startAnimation(shake);
					}
				} else {
					ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
					// Only the field or fields that are too short shake, since a length below 5 is
					// the exact opposite of a length above 4.
					if (etNewPassword.length() < 5) {
						etNewPassword.startAnimation(shake);
					}
					if (etNewPasswordAgain.length() < 5) {
						etNewPasswordAgain.startAnimation(shake);
					}
				}
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		}
	}
}
