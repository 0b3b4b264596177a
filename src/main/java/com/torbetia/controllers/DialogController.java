/*
 * Builds the app's custom dialogs: a loading spinner, two-button and one-button message dialogs,
 * and an exit dialog with an ad banner. Each kind is kept in its own static field, which is
 * replaced on every show call, and the matching dismiss method closes only the dialog that field
 * holds at that moment. Every builder picks a fullscreen or normal translucent theme to match the
 * activity, sets the layout, and shows the dialog before wiring its views. Tapping the background
 * layout dismisses a dialog only when the caller allows cancelling.
 */
package com.torbetia.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torbetia.R;
import com.torbetia.utils.ScreenUtils;

@SuppressLint("NewApi")
public class DialogController {
	
	/**
	 * The inner click handlers read these fields at click time, not when they are created, so each
	 * handler acts on the newest dialog of its kind.
	 */
	private static Dialog dialogExit;
	private static Dialog dialogLoading;
	private static Dialog dialogNormal;
	private static Dialog dialogOkCancel;
	private static Dialog dialogConfirm;
	
	/**
	 * Shows a spinner with a message. With isCancelEnable true, both Back (through setCancelable)
	 * and a tap on the background close it; otherwise only vDialogLoadingDismiss does.
	 */
	public static void vDialogLoadingShow(final Activity activity, String message, boolean isCancelEnable){
		if(ScreenUtils.isFullScreen(activity)) {
			dialogLoading = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else{
			dialogLoading = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		// Assigning the style to the window attributes gives the dialog the standard dialog enter
		// and exit animation.
		dialogLoading.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialogLoading.setContentView(R.layout.dialog_loadding);
		dialogLoading.setCancelable(isCancelEnable);
		dialogLoading.show();
		ImageView ivLoading = (ImageView) dialogLoading.findViewById(R.id.ivDialogLoading);
		ivLoading.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_spinner));
		TextView tvMessage = (TextView) dialogLoading.findViewById(R.id.tvDialogLoading);
	    tvMessage.setText(message);
	    if(isCancelEnable){
			RelativeLayout layoutParent = (RelativeLayout) dialogLoading.findViewById(R.id.layoutDialogLoading);
			layoutParent.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dialogLoading.dismiss();
				}
			});
		}
	}
	public static void vDialogLoadingShowProcessing(Activity activity, boolean isCancelEnable){
		vDialogLoadingShow(activity, activity.getString(R.string.dialogMessageProcessing), isCancelEnable);
	}
	/**
	 * Does nothing if no loading dialog was ever shown, and dismissing a dialog that is already
	 * closed has no effect.
	 */
	public static void vDialogLoadingDismiss(){
		if(dialogLoading != null){
			dialogLoading.dismiss();
		}
	}
	
	/*Dialog normal*/
	public static void vDialogNormal(final Activity activity, String title, String body, boolean isCancelEnable, OnClickListener onClickOk){
		if(ScreenUtils.isFullScreen(activity)) {
			dialogNormal = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else{
			dialogNormal = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		dialogNormal.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialogNormal.setContentView(R.layout.dialog_normal);
		dialogNormal.setCancelable(isCancelEnable);
		dialogNormal.show();
		TextView tvDialogTitle = (TextView) dialogNormal.findViewById(R.id.tvDialogTitle);
		TextView tvDialogBody = (TextView) dialogNormal.findViewById(R.id.tvDialogBody);
		Button btDialogCancel = (Button) dialogNormal.findViewById(R.id.btDialogCancel);
		Button btDialogOk = (Button) dialogNormal.findViewById(R.id.btDialogOk);
		tvDialogTitle.setText(title);
		tvDialogBody.setText(body);
		btDialogCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogNormal.dismiss();
			}
		});
		btDialogOk.setOnClickListener(onClickOk);
		if(isCancelEnable){
			RelativeLayout layoutDialogParent = (RelativeLayout) dialogNormal.findViewById(R.id.layoutDialogParent);
			layoutDialogParent.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialogNormal.dismiss();
				}
			});
		}
	}
	
	/*Dialog normal*/
	public static void vDialogNormal(final Activity activity, String title, String body, boolean isCancelEnable, OnClickListener onClickOk, String buttonOk, String buttonCancel){
		// Same flow as the five-argument overload, except that buttonOk and buttonCancel replace
		// the layout's button labels.
		if(ScreenUtils.isFullScreen(activity)) {
			dialogNormal = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else{
			dialogNormal = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		dialogNormal.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialogNormal.setContentView(R.layout.dialog_normal);
		dialogNormal.setCancelable(isCancelEnable);
		dialogNormal.show();
		TextView tvDialogTitle = (TextView) dialogNormal.findViewById(R.id.tvDialogTitle);
		TextView tvDialogBody = (TextView) dialogNormal.findViewById(R.id.tvDialogBody);
		Button btDialogCancel = (Button) dialogNormal.findViewById(R.id.btDialogCancel);
		Button btDialogOk = (Button) dialogNormal.findViewById(R.id.btDialogOk);
		
		tvDialogTitle.setText(title);
		tvDialogBody.setText(body);
		btDialogCancel.setText(buttonCancel);
		btDialogOk.setText(buttonOk);
		
		btDialogCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogNormal.dismiss();
			}
		});
		btDialogOk.setOnClickListener(onClickOk);
		if(isCancelEnable){
			RelativeLayout layoutDialogParent = (RelativeLayout) dialogNormal.findViewById(R.id.layoutDialogParent);
			layoutDialogParent.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialogNormal.dismiss();
				}
			});
		}
	}
	
	/**
	 * Closes whichever normal dialog was shown last, from either overload, since both share
	 * dialogNormal.
	 */
	public static void vDialogNormalDismiss(){
		if(dialogNormal != null){
			dialogNormal.dismiss();
		}
	}
	
	/*Dialog OkCancel*/
	public static void vDialogOkCancel(final Activity activity, String title, String body, boolean isCancelEnable, OnClickListener onClickOk, OnClickListener onClickCancel){
		// Both buttons call the caller's listeners and neither one dismisses, so callers must
		// close the dialog with vDialogOkCancelDismiss. It reuses the dialog_normal layout.
		if(ScreenUtils.isFullScreen(activity)) {
			dialogOkCancel = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else{
			dialogOkCancel = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		dialogOkCancel.setContentView(R.layout.dialog_normal);
		dialogOkCancel.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialogOkCancel.setCancelable(isCancelEnable);
		dialogOkCancel.show();
		TextView tvDialogTitle = (TextView) dialogOkCancel.findViewById(R.id.tvDialogTitle);
		TextView tvDialogBody = (TextView) dialogOkCancel.findViewById(R.id.tvDialogBody);
		Button btDialogCancel = (Button) dialogOkCancel.findViewById(R.id.btDialogCancel);
		Button btDialogOk = (Button) dialogOkCancel.findViewById(R.id.btDialogOk);
		tvDialogTitle.setText(title);
		tvDialogBody.setText(body);
		btDialogCancel.setOnClickListener(onClickCancel);
		btDialogOk.setOnClickListener(onClickOk);
		if(isCancelEnable){
			RelativeLayout layoutDialogParent = (RelativeLayout) dialogOkCancel.findViewById(R.id.layoutDialogParent);
			layoutDialogParent.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialogOkCancel.dismiss();
				}
			});
		}
	}
	
	public static void vDialogOkCancelDismiss(){
		if(dialogOkCancel != null){
			dialogOkCancel.dismiss();
		}
	}
	
	/*Dialog Confirm*/
	public static void vDialogConfirm(final Activity activity, String title, String body, boolean isCancelEnable){
		// Has a single OK button that dismisses. setCancelable is not called here, so Back follows
		// the Dialog default, and isCancelEnable controls only the background tap.
		if(ScreenUtils.isFullScreen(activity)) {
			dialogConfirm = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else{
			dialogConfirm = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		dialogConfirm.setContentView(R.layout.dialog_confirm);
		dialogConfirm.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialogConfirm.show();
		TextView tvDialogTitle = (TextView) dialogConfirm.findViewById(R.id.tvDialogTitle);
		TextView tvDialogBody = (TextView) dialogConfirm.findViewById(R.id.tvDialogBody);
		Button btDialogOk = (Button) dialogConfirm.findViewById(R.id.btDialogOk);
		tvDialogTitle.setText(title);
		tvDialogBody.setText(body);
		
		btDialogOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
			}
		});
		if(isCancelEnable){
			RelativeLayout layoutDialogParent = (RelativeLayout) dialogConfirm.findViewById(R.id.layoutDialogParent);
			layoutDialogParent.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialogConfirm.dismiss();
				}
			});
		}
	}
	
	
	/*Dialog exit*/
	public static void vDialogExit(final Activity activity, InterstitialAd inAds){
		// The interstitial is shown first if one is loaded, then the exit dialog opens. When inAds
		// is null or still loading, only the dialog appears.
		if(inAds!= null && inAds.isLoaded()) {
			inAds.show();
		}
		if(ScreenUtils.isFullScreen(activity)) {
			dialogExit = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else{
			dialogExit = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		}
		dialogExit.setContentView(R.layout.dialog_exit);
		dialogExit.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialogExit.setCancelable(true);
		// Back inside this dialog finishes the activity and reports the key as handled, so Back
		// does more than close the dialog. Other keys return false and pass through.
		dialogExit.setOnKeyListener(new OnKeyListener() {

	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            boolean handled = false;
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	        		activity.finish();
	                handled = true;
	                break;
	            }
	            return handled;
	        }
	    });
		dialogExit.show();
		Button btExit1 = (Button) dialogExit.findViewById(R.id.btExit1);
		Button btExit2 = (Button) dialogExit.findViewById(R.id.btExit2);
		Button btExit3 = (Button) dialogExit.findViewById(R.id.btExit3);
		// The first button closes the dialog and calls IntentController.vAdsSoftware, the second
		// finishes the activity, and the third only closes the dialog.
		btExit1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
				IntentController.vAdsSoftware(activity);
			}
		});
		btExit2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		btExit3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
			}
		});
		final AdView adView = (AdView) dialogExit.findViewById(R.id.adView);
		// The banner is made visible only from its load callback, so a failed load leaves it with
		// whatever visibility the layout gives it.
		adView.setAdListener(new AdListener(){
			
			@Override
			public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
			}
		
		});
		adView.loadAd(new AdRequest.Builder().build());	
	}
	
	/**
	 * Asks for a rating and review. OK first closes this dialog through the shared dialogNormal
	 * field, then calls IntentController.vFeedback.
	 */
	public static void vDialogConfirmFeedback(final Activity activity){
		vDialogNormal(activity, activity.getString(R.string.textviewFeedback), activity.getString(R.string.textviewConfirmRatingAndReview), true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vDialogNormalDismiss();
				IntentController.vFeedback(activity);
			}
		});
	}
}
