/*
 * Full-screen viewer that loads the URL last stored by vSaveRecentPhotoViewer through Universal
 * Image Loader and attaches a PhotoViewAttacher to the loaded image. That attacher handles tap and
 * rotation. Most of its state is static (activity, fragment manager, image view, attacher,
 * rotation angle, handler, setAs, filePath), so the static rotate methods and vSetAs can be called
 * without an instance. They act on whichever viewer was created last. The rotate methods
 * dereference mAttacher, which is set only after an image has loaded successfully. Save, share and
 * set-as processing run on a worker thread and report back through runOnUiThread, and dismissing
 * the viewer calls DialogMain.vLoadBeforeUrl.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.photos.PhotoLoader;
import com.ralnetec.wififreecommunity.photos.PhotoProcess;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.IntentController;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.FileUtils;
import com.torbetia.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

public class DialogPhotoViewer extends DialogFragment implements OnClickListener {
	/**
	 * Set in onCreateDialog. vSetAs uses it to show DialogProfileEdit from a static context.
	 */
	static FragmentManager fragmentManager;
	/**
	 * Static so the static methods can reach it. Each onAttach overwrites it.
	 */
	static Activity mActivity;
	/**
	 * Static so vSetAs can read the displayed bitmap through
	 * PhotoUtils.getOriginBitmapFromImageView.
	 */
	static ImageView ivTouch;
	private ImageView ivSpinner;
	private LinearLayout llPhotoOptions;
	/**
	 * Null until the first successful load. Each later load replaces it with a new attacher.
	 */
	private static PhotoViewAttacher mAttacher;
	// Rotate data
	private static float currentRotation = 0;
	/**
	 * Created with no Looper argument when the class initialises. It schedules the rotateLoop
	 * ticks.
	 */
	private static Handler handler = new Handler();
	/**
	 * True while rotateLoop ticks are scheduled. Each fixed-angle method and onStop clear it and
	 * remove the pending callbacks.
	 */
	private static boolean rotating = false;
	public static int setAs = 0;// =1 if select setWall, =2 if select setAva
	/**
	 * Written by the vSetAs worker thread and read by its UI runnable.
	 */
	static String filePath = null;
	private AdView adView;

	public DialogPhotoViewer() {
	}// end DialogPhotoViewer

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}// end onAttach

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_photo_viewer);
		dialog.show();
		// Stored before the views and the photo load are set up, so the static methods can show
		// fragments.
		fragmentManager = getFragmentManager();

		vInitUI(dialog);
		// This must run after vInitUI, because the loader callbacks touch ivTouch, ivSpinner and
		// llPhotoOptions.
		vInitPhoto();
		return dialog;
	}// end onCreateDialog

	private void vInitUI(Dialog dialog) {
		ivTouch = (ImageView) dialog.findViewById(R.id.ivTouch);
		ivSpinner = (ImageView) dialog.findViewById(R.id.ivSpinner);
		llPhotoOptions = (LinearLayout) dialog
				.findViewById(R.id.llPhotoOptions);
		dialog.findViewById(R.id.ibPhotoOptionBack).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionSave).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionShare).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionRotate).setOnClickListener(this);
	}// end vInitUI

	private void vInitPhoto() {
		// If no URL has been stored, getRecentPhotoViewer returns the default "".
		ImageLoader.getInstance().loadImage(getRecentPhotoViewer(mActivity),
				PhotoLoader.displayImageOptions,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ivTouch.setVisibility(View.VISIBLE);
						ivTouch.setImageBitmap(loadedImage);

						// Attach mAttacher
						mAttacher = new PhotoViewAttacher(ivTouch);
						// Attach OnPhotoTapListener
						mAttacher.setOnPhotoTapListener(new PhotoTapListener());

						// The spinner fades out and is then removed.
						ivSpinner.startAnimation(AnimationUtils.loadAnimation(
								mActivity, R.anim.alpha));
						ivSpinner.setVisibility(View.GONE);
						llPhotoOptions.setVisibility(View.VISIBLE);
						super.onLoadingComplete(imageUri, view, loadedImage);
					}// end onLoadingComplete

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure a placeholder image is shown, and the options bar, hidden in
						// onLoadingStarted, stays hidden.
						ivTouch.setVisibility(View.VISIBLE);
						ivTouch.setImageResource(R.drawable.ic_photo_corrupt);
						ivSpinner.startAnimation(AnimationUtils.loadAnimation(
								mActivity, R.anim.alpha));
						ivSpinner.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}// end onLoadingFailed

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The image and the options are hidden while the spinner runs its rotate
						// animation.
						ivTouch.setVisibility(View.GONE);
						llPhotoOptions.setVisibility(View.GONE);
						ivSpinner.startAnimation(AnimationUtils.loadAnimation(
								mActivity, R.anim.rotate_spinner));
						super.onLoadingStarted(imageUri, view);
					}// end onLoadingStarted

				});// end ImageLoader

	}// end vInitPhoto

	/**
	 * Rotate to right
	 */
	public static void vRotateRight() {
		// Auto-rotation is stopped first. If it were not, the next tick would keep incrementing
		// from the new angle.
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}
		// The angle is set absolutely, not added, so repeated calls stay at 270.
		currentRotation = 270;
		mAttacher.setPhotoViewRotation(currentRotation);
	}// end vRotateRight

	/**
	 * Rotate to left
	 */
	public static void vRotateLeft() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}
		currentRotation = 90;
		mAttacher.setPhotoViewRotation(currentRotation);
	}// end vRotateLeft

	/**
	 * Rotate reverse 180
	 */
	public static void vRotateReverse() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}
		currentRotation = 180;
		mAttacher.setPhotoViewRotation(currentRotation);
	}// end vRotateReverse

	/**
	 * Rotate auto continuously
	 */
	public static void vRotateAuto() {
		// Toggle: a running loop is cancelled, a stopped one is started, and the flag flips in
		// both cases.
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
		} else {
			rotateLoop();
		}
		rotating = !rotating;
	}// end vRotateAuto

	private static void rotateLoop() {
		// Each tick reschedules itself 15 ms later, so the loop runs until
		// removeCallbacksAndMessages(null) clears it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentRotation++;
				mAttacher.setPhotoViewRotation(currentRotation);
				rotateLoop();
			}// end run
		}, 15L);// end postDelayed
	}// end rotateLoop

	/**
	 * Rotate to default
	 */
	public static void vRotateNot() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}
		currentRotation = 0;
		mAttacher.setPhotoViewRotation(currentRotation);
	}// end vRotateNot

	/**
	 * Set as Wall or Ava
	 */
	public static void vSetAs() {
		// The storage check comes first. If it fails, only a toast is shown.
		if (Utils.isSDCardOK(FileUtils.folderMain)) {
			DialogController.vDialogLoadingShow(mActivity,
					mActivity.getString(R.string.dialogMessageProcessing), true);
			// Bitmap processing runs off the UI thread, and the results are posted back with
			// runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Both values call the same processing into FileUtils.folderCache. They differ
					// only in which path the UI step saves.
					if (setAs == 1) {
						filePath = PhotoProcess
								.getPathBitmapProcessedForWallAvatar(
										mActivity,
										FileUtils.folderCache,
										PhotoUtils
												.getOriginBitmapFromImageView(ivTouch));
					}
					if (setAs == 2) {
						filePath = PhotoProcess
								.getPathBitmapProcessedForWallAvatar(
										mActivity,
										FileUtils.folderCache,
										PhotoUtils
												.getOriginBitmapFromImageView(ivTouch));
					}

					// On the UI thread, the loading dialog is closed, the path is saved as cover
					// (1) or avatar (2), and DialogProfileEdit is shown only if
					// isEnableShowDialogFragment allows that tag. Any other setAs value saves
					// nothing.
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogController.vDialogLoadingDismiss();
							if (setAs == 1) {
								DialogProfileEdit.vSaveCoverFilePath(mActivity,
										filePath);
							}
							if (setAs == 2) {
								DialogProfileEdit.vSaveAvatarFilePath(
										mActivity, filePath);
							}
							if (DialogUtils
									.isEnableShowDialogFragment(
											fragmentManager,
											DialogProfileEdit.class
													.getSimpleName())) {
								new DialogProfileEdit().show(fragmentManager,
										DialogProfileEdit.class
												.getSimpleName());
							}
						}
					});// end runOnUiThread
				}
			}).start();
		} else {
			ToastController.vToastSDCardNotOK(mActivity);
		}
	}// end vSetAs

	@Override
	public void onStop() {
		super.onStop();
		// Stops the auto-rotation ticks once the dialog is no longer visible.
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}
	}// end onStop

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.ibPhotoOptionBack) {
			dismiss();
		} else if (v.getId() == R.id.ibPhotoOptionSave
				|| v.getId() == R.id.ibPhotoOptionShare) {
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				DialogController.vDialogLoadingShow(mActivity,
						mActivity.getString(R.string.dialogMessageProcessing),
						true);
				new Thread(new Runnable() {

					@Override
					public void run() {
						final String photoPath = PhotoProcess
								.getPathBitmapProcessed(
										mActivity,
										FileUtils.folderSavePhotos,
										PhotoUtils
												.getOriginBitmapFromImageView(ivTouch));

						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogController.vDialogLoadingDismiss();
								// v is final so this runnable can still read its id after the
								// worker finishes.
								if ((v.getId() == R.id.ibPhotoOptionSave)) {
									// The saved file is added to the gallery, and a toast shows
									// its path.
									PhotoUtils.vUpdatePhotoToGallery(mActivity,
											photoPath);
									ToastController.vToastLong(mActivity,
											String.format(
													getString(R.string.toastPhotoSaved),
													photoPath));
								} else {
									IntentController.vSharePhoto(mActivity,
											photoPath);
								}
							}// end run
						});
					}// end run
				}).start();

			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}

		} else if (v.getId() == R.id.ibPhotoOptionRotate) {
			// The list dialog is shown only if its tag allows it. Its option type is set to
			// optionsPhotoRotate before it is shown.
			if (DialogUtils.isEnableShowDialogFragment(fragmentManager,
					DialogListOptions.class.getSimpleName())) {
				DialogListOptions
						.vSaveListOptionType(
								mActivity,
								DialogListOptions.optionsPhotoRotate);
				new DialogListOptions().show(getFragmentManager(),
						DialogListOptions.class.getSimpleName());
			}
		}
	}// end onClick

	/**
	 * The same string serves as both the preferences file name and the key.
	 */
	private static String recentPhotoViewer = "recentPhotoViewer";

	/**
	 * Saves the url of the photo to show in the viewer.
	 */
	public static void vSaveRecentPhotoViewer(Context mContext,
			String mPhotoURL) {
		SharedPreferences sp = mContext.getSharedPreferences(
				recentPhotoViewer, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(recentPhotoViewer, mPhotoURL);
		// commit writes synchronously, so a viewer created right after this call reads the new
		// URL.
		editor.commit();
	}// vSaveRecentPhotoViewer

	private String getRecentPhotoViewer(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(
				recentPhotoViewer, Context.MODE_PRIVATE);
		return sp.getString(recentPhotoViewer, "");
	}// getRecentPhotoViewer

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The DialogMain call runs before the superclass handles the dismissal.
		DialogMain.vLoadBeforeUrl();
		super.onDismiss(dialog);
	}// end onDismiss

	/**
	 * Tapping the photo toggles the options bar with slide animations.
	 */
	private class PhotoTapListener implements OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// When hiding, the animation starts before the bar is set to GONE. When showing, the
			// bar is made VISIBLE first so the animation can be seen.
			if (llPhotoOptions.getVisibility() == View.VISIBLE) {
				llPhotoOptions.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.slide_down_out));
				llPhotoOptions.setVisibility(View.GONE);
			} else {
				llPhotoOptions.setVisibility(View.VISIBLE);
				llPhotoOptions.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.slide_up_in));
			}
		}// end onPhotoTap

	}// end class PhotoTapListener

	private void vInitAdmob() {
		// Needs the dialog built in onCreateDialog. The ad appears only after onAdLoaded.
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
		// Each resume looks up the ad view again and requests a new ad.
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
