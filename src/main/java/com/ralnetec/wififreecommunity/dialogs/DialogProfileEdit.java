/*
 * Lets the signed-in user edit their profile in a dialog whose fields are filled from the locally
 * cached user data. Confirming either closes the dialog when nothing changed or starts a chain of
 * background tasks. Any chosen cover and avatar are uploaded first, each upload storing the
 * returned URL in URLCover or URLAvatar. The last step sends every field with those URLs to the
 * server and, on success, writes them back to the cache. Picked photos are applied in onStart
 * through static flags and a shared-preferences file, and the screen is kept on from dialog
 * creation until onDestroy.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.wififreecommunity.MainActivity;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.photos.PhotoLoader;
import com.ralnetec.wififreecommunity.photos.PhotoUploader;
import com.ralnetec.wififreecommunity.servers.API;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.User;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.ToastController;
import com.torbetia.gallery.adapters.PhotoAdapter;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.FileUtils;
import com.torbetia.utils.NetworkUtils;
import com.torbetia.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogProfileEdit extends DialogFragment implements View.OnClickListener{
	/**
	 * Local file paths of a newly picked cover and avatar; an empty string means no new photo, and
	 * editProfile uses these lengths to choose which uploads to run.
	 */
	private String pathWall = "";
	private String pathAvatar = "";
	/**
	 * Start as the cached URLs in onCreateDialog and are replaced by the upload results, so the
	 * profile update always sends either the old or the newly uploaded URL.
	 */
	private String URLCover;
	private String URLAvatar;
	private Activity mActivity;
	private EditText etAccount, etPassword, etRePassword, etName, etEmail, etAddress;
	private Spinner spGender, spDate, spMonth, spYear;
	private ImageView ivProfileCover, ivProfileAvatar;
	private Button btProfileLeft, btProfileRight;
	private AdView adView;
	/**
	 * Static so the choice survives while the photo picker is shown; onStart reads it to decide
	 * whether the picked photo is the cover or the avatar, then clears both flags.
	 */
	public static boolean isChooseCover = false;
	/**
	 * Serves both as the shared-preferences file name and as the key for the cover path; the
	 * avatar path is stored under avatarFilePath in that same file.
	 */
	private static String wallFilePath = "wallFilePath";
	public static boolean isChooseAvatar = false;
	private static String avatarFilePath = "avatarFilePath";
	
	@Override
	public void onAttach(Activity activity) {
		// Kept for the many later calls that need a Context, including those made from background
		// threads and image-loader callbacks.
		this.mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keeps the screen awake while the dialog is open; onDestroy clears the flag again.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		dialog.setContentView(R.layout.dialog_sign_up_profile_edit);
		
		dialog.show();
		
		// Seeds the URLs from the cache so a profile update without new photos resends the current
		// cover and avatar.
		URLCover = UserSigned.getUserCover(mActivity);
		URLAvatar = UserSigned.getUserAvatar(mActivity);
		
		vInit(dialog);
		
		return dialog;
	}
	
	/**
	 * Compares every editable value with the cached one and dismisses without any network call if
	 * all match and no photo was picked; otherwise it starts the upload chain at the right step.
	 */
	private void editProfile() {
		// Mang gioi tinh
		final String [] genderValueArray = getResources().getStringArray(R.array.genderArrayValue);
		// The gender spinner shows labels, so its position is mapped through genderValueArray to
		// the stored value before comparing; the birthday spinners are compared by their displayed
		// text.
		if (pathWall.length() == 0 && pathAvatar.length() == 0 && etName.getText().toString().equals(UserSigned.getUserName(mActivity)) &&
				etEmail.getText().toString().equals(UserSigned.getUserEmail(mActivity)) && etAddress.getText().toString().equals(UserSigned.getUserAddress(mActivity)) &&
				(genderValueArray[spGender.getSelectedItemPosition()].equals(UserSigned.getUserGender(mActivity)) &&
				spDate.getSelectedItem().toString().equals(UserSigned.getUserBirthdayDate(mActivity)) &&
				spMonth.getSelectedItem().toString().equals(UserSigned.getUserBirthdayMonth(mActivity)) &&
				spYear.getSelectedItem().toString().equals(UserSigned.getUserBirthdayYear(mActivity)))) {
			dismiss();
		} else {
			// Exactly one of these four branches runs, since they cover each combination of empty
			// and non-empty paths.
			if (pathWall.length() == 0 && pathAvatar.length() == 0) {
				vRunThreadEditProfile();
			}
			// With both photos picked, the cover is uploaded first; vRunThreadUploadCover then
			// starts the avatar upload, which in turn starts the profile update.
			if (pathWall.length() > 0 && pathAvatar.length() > 0) {
				vRunThreadUploadCover();
			}
			if (pathWall.length() == 0 && pathAvatar.length() > 0) {
				vRunThreadUploadAvatar();
			}
			if (pathAvatar.length() == 0 && pathWall.length() > 0) {
				vRunThreadUploadCover();
			}
		}
		
	}
	
	/**
	 * Last step of the chain, always reached after the uploads; shows a blocking loading dialog,
	 * calls User.updateInfo off the UI thread, and handles the reply back on the UI thread.
	 */
	private void vRunThreadEditProfile() {
		DialogController.vDialogLoadingShow(getActivity(), getString(R.string.dialogMessageProcessing), true);
		
		final String [] genderValueArray = getResources().getStringArray(R.array.genderArrayValue);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Field values are read here, on the worker thread, at the moment the request is
				// built.
				final JSONObject jsonObject = User.updateInfo(mActivity, etName.getText().toString(), 
						URLCover, URLAvatar, etEmail.getText().toString(), 
						genderValueArray[spGender.getSelectedItemPosition()], spDate.getSelectedItem().toString(),
						spMonth.getSelectedItem().toString(), spYear.getSelectedItem().toString(),
						etAddress.getText().toString());
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						
						try {
							// Only a result code equal to KEY.queryResultSuccess updates the cache
							// and closes the dialog; any other code just removes the loading
							// dialog and leaves the form open for another try.
							if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								
								// Thay doi thong tin vao cache
								UserSigned.vSaveUserInfo(mActivity, 
										UserSigned.getUserId(mActivity), 
										UserSigned.getUserAccount(mActivity), 
										UserSigned.getUserPassword(mActivity), 
										etName.getText().toString(), 
										URLCover, URLAvatar, 
										UserSigned.getUserGCMId(mActivity), 
										etEmail.getText().toString(), 
										genderValueArray[spGender.getSelectedItemPosition()], 
										spDate.getSelectedItem().toString(), 
										spMonth.getSelectedItem().toString(), 
										spYear.getSelectedItem().toString(), 
										UserSigned.getUserLanguage(mActivity),
										etAddress.getText().toString());
								
								ToastController.vToastShort(mActivity, getString(R.string.toastProfileEditSuccess));
								
								dismiss();
								
								// Load lai main
								DialogMain.vRefresh();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Uploads the picked cover and then, on the UI thread, continues with the avatar upload or
	 * straight to the profile update.
	 */
	private void vRunThreadUploadCover() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingCover), true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL returned by the uploader replaces the cached cover URL and is what
				// vRunThreadEditProfile later sends.
				URLCover = PhotoUploader.getUrlPhotoUploaded(pathWall, API.userUploadCover);
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						
						// pathAvatar is checked again here because a cover-only edit skips the
						// avatar step.
						if (pathAvatar.length() > 0) {
							vRunThreadUploadAvatar();
						} else {
							vRunThreadEditProfile();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Uploads the picked avatar, stores the returned URL in URLAvatar, then always continues with
	 * the profile update.
	 */
	private void vRunThreadUploadAvatar() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingAvatar), true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				URLAvatar = PhotoUploader.getUrlPhotoUploaded(pathAvatar, API.userUploadAvatar);
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						
						vRunThreadEditProfile();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sets the flags before opening the picker so onStart knows where to apply the photo once this
	 * fragment is shown again.
	 */
	private void vChooseCover() {
		isChooseCover = true;
		isChooseAvatar = false;
		PhotoAdapter.vChoosePhotoCache(mActivity);
	}
	
	/**
	 * Public and static so other screens can store a cover path; onStart then reads it back
	 * through getWallFilePath.
	 */
	public static void vSaveCoverFilePath(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(wallFilePath, photoPath);
		editor.commit();
	}
	
	private String getWallFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
		return sp.getString(wallFilePath, "");
	}
	
	private void vChooseAvatar() {
		isChooseAvatar = true;
		isChooseCover = false;
		PhotoAdapter.vChoosePhotoCache(mActivity);
	}
	
	/**
	 * Uses the same preferences file as the cover path, but the avatarFilePath key, so both paths
	 * live side by side.
	 */
	public static void vSaveAvatarFilePath(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(avatarFilePath, photoPath);
		editor.commit();
	}
	
	private String getAvatarFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
		return sp.getString(avatarFilePath, "");
	}
	
	/**
	 * Binds the shared sign-up/profile layout, hides the account and password fields that only
	 * sign-up uses, fills the form from the cache and registers this class as the click handler.
	 */
	private void vInit(Dialog dialog) {
		TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ImageButton ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		ivProfileCover = (ImageView) dialog.findViewById(R.id.ivProfileCover);
		ivProfileAvatar = (ImageView) dialog.findViewById(R.id.ivProfileAvatar);
		etAccount = (EditText) dialog.findViewById(R.id.etAccount);
		etPassword = (EditText) dialog.findViewById(R.id.etPassword);
		etRePassword = (EditText) dialog.findViewById(R.id.etRePassword);
		etName = (EditText) dialog.findViewById(R.id.etName);
		etEmail = (EditText) dialog.findViewById(R.id.etEmail);
		etAddress = (EditText) dialog.findViewById(R.id.etAddress);
		spGender = (Spinner) dialog.findViewById(R.id.spGender);
		spDate = (Spinner) dialog.findViewById(R.id.spDate);
		spMonth = (Spinner) dialog.findViewById(R.id.spMonth);
		spYear = (Spinner) dialog.findViewById(R.id.spYear);
		btProfileLeft = (Button) dialog.findViewById(R.id.btProfileLeft);
		btProfileRight = (Button) dialog.findViewById(R.id.btProfileRight);
		
		tvHeaderTitle.setText(getString(R.string.dialogTitleProfileEdit));
		btProfileLeft.setText(getString(R.string.buttonChooseCover));
		btProfileRight.setText(getString(R.string.buttonChooseAvatar));
		
		// An dang ky kh
		etAccount.setVisibility(View.GONE);
		etPassword.setVisibility(View.GONE);
		etRePassword.setVisibility(View.GONE);
		
		// Lay thong tin user
		etName.setText(UserSigned.getUserName(mActivity));
		etEmail.setText(UserSigned.getUserEmail(mActivity));
		etAddress.setText(UserSigned.getUserAddress(mActivity));
		// Stored values are 1-based, so one is subtracted to get the spinner position; for
		// example, stored gender "2" selects position 1.
		spGender.setSelection(Integer.parseInt(UserSigned.getUserGender(mActivity)) - 1);
		spDate.setSelection(Integer.parseInt(UserSigned.getUserBirthdayDate(mActivity)) - 1);
		spMonth.setSelection(Integer.parseInt(UserSigned.getUserBirthdayMonth(mActivity)) - 1);
		// The year spinner starts at 1950, so a stored year of 1990 selects position 40.
		spYear.setSelection(Integer.parseInt(UserSigned.getUserBirthdayYear(mActivity)) - 1950);
		
		// Xu ly anh
		ImageLoader.getInstance().loadImage(UserSigned.getUserCover(mActivity), PhotoLoader.displayImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(loadedImage, mActivity));
				
				// The download may finish after onStart has set a picked photo, so the picked file
				// is redrawn here.
				if (pathWall.length() > 0) {
					ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
				}
				
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (pathWall.length() > 0) {
					ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
				}
				
				super.onLoadingFailed(imageUri, view, failReason);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
		});
		
		// Same pattern as the cover, but drawn as a round profile avatar; on failure the avatar
		// view is left unchanged.
		ImageLoader.getInstance().loadImage(UserSigned.getUserAvatar(mActivity), PhotoLoader.displayImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(loadedImage, mActivity));
				
				if (pathAvatar.length() > 0) {
					ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity));
				}
				
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
		});
		
		// Xu ly su kien
		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
		ivProfileCover.setOnClickListener(this);
		ivProfileAvatar.setOnClickListener(this);
		btProfileLeft.setOnClickListener(this);
		btProfileRight.setOnClickListener(this);
	}
	
	/**
	 * Runs when the dialog first shows and again after the photo picker returns, and applies any
	 * newly picked photo.
	 */
	@Override
	public void onStart() {
		// A recent path is only taken if it is non-empty and the file exists; it is then reset so
		// the same pick is not applied twice.
		if (!TextUtils.isStringNull(PhotoAdapter.getRecentPhotoPath(mActivity)) && 
			new File(PhotoAdapter.getRecentPhotoPath(mActivity)).exists()) {
			if (isChooseCover) {
				vSaveCoverFilePath(mActivity, PhotoAdapter.getRecentPhotoPath(mActivity));
				pathWall = getWallFilePath(mActivity);
				ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
			} else if (isChooseAvatar){
				vSaveAvatarFilePath(mActivity, PhotoAdapter.getRecentPhotoPath(mActivity));
				pathAvatar = getAvatarFilePath(mActivity);
				ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity));
			}
			// Cleared whichever way the flags pointed, so a stale pick cannot surface on a later
			// start.
			PhotoAdapter.vResetRecentPhotoPath(mActivity);
		}
		// Photo set as cover or avatar in DialogPhotoViewer.vSetAs
		if (DialogPhotoViewer.setAs == 1) {
			// A setAs of 1 means a photo was set as cover elsewhere and its path already saved in
			// preferences; 2 means the avatar; the value is reset to 0 after use.
			pathWall = getWallFilePath(mActivity);
			ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
		} else if (DialogPhotoViewer.setAs == 2) {
			pathAvatar = getAvatarFilePath(mActivity);
			ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity));
		}
		DialogPhotoViewer.setAs = 0;
		
		// Reset here so a later onStart without a fresh pick does not treat a recent photo as a
		// cover or avatar choice.
		isChooseCover = false;
		isChooseAvatar = false;
		
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// The two text buttons get no click animation; the header buttons and images do.
		if (v.getId() != R.id.btProfileLeft && v.getId() != R.id.btProfileRight) {
			AnimationController.vAnimationClick(v);
		}

		if (v.getId() == R.id.ibHeaderLeft) {
			dismiss();
		} else if (v.getId() == R.id.ibHeaderRight) {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				// Name and email need at least five characters each; any field that falls short is
				// shaken and no request is sent.
				if (etName.length() > 4 && etEmail.length() > 4) {
					editProfile();
				} else {
					ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
					
					Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
					
					if (etName.length() < 5) {
						etName.startAnimation(shake);
					}
					if (etEmail.length() < 5) {
						etEmail.startAnimation(shake);
					}
				}
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		} else if (v.getId() == R.id.ivProfileCover || v.getId() == R.id.btProfileLeft) {
			// Choosing a photo needs usable external storage under FileUtils.folderMain; otherwise
			// only a toast is shown.
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				vChooseCover();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		} else if (v.getId() == R.id.ivProfileAvatar || v.getId() == R.id.btProfileRight) {
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				vChooseAvatar();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		}
	}
	
	/**
	 * Finds the banner in the dialog, makes it visible only once an ad has loaded, and sends a new
	 * ad request; it runs on each onResume.
	 */
	private void vInitAdmob() {
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.getDialog().findViewById(R.id.adView);

		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
	public void onResume() {
		// The banner is looked up here, not in onCreateDialog, because getDialog() is only needed
		// at resume time, after the dialog already exists.
		vInitAdmob();
		
		if (adView != null) {
			adView.resume();
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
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
		
		// Refreshes the user info in MainActivity from the cache, which a successful edit has just
		// updated.
		MainActivity.vInitUserInfo();
		
		// Undoes the keep-screen-on flag set in onCreateDialog.
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
