/*
 * Shows the sign-up form as a dialog and carries a new account from input to server registration.
 * Tapping the header OK button validates the fields and then runs a chain of steps. Each step
 * shows a loading dialog, does its network call on a new thread and posts the result back with
 * runOnUiThread. The order is: account check, then an optional cover upload, then an optional
 * avatar upload, then sign-up. Picked photos come back through the static
 * isChooseCover/isChooseAvatar flags, which onStart reads, and through SharedPreferences entries
 * that onCreateDialog clears on each open.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.ralnetec.wififreecommunity.R;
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

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that acts as the click listener for its header buttons, both profile images and
 * both profile buttons; onClick routes each tap by view id.
 */
public class DialogSignUp extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity, captured in onAttach; it supplies the context, the UI thread and the window
     * for every step below.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the reference exists before onCreateDialog runs.
        this.mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * Builds, shows and fills the dialog in one pass, so vInit can look up views right away.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The keep-screen-on flag goes on the host activity's window, not the dialog, and
        // onDestroy clears it again.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_sign_up_profile_edit);
        dialog.show();
        vInit(dialog);

        // Writing null to SharedPreferences removes the key, so both getters fall back to "". A
        // photo chosen in an earlier session therefore never carries into this one.
        vSaveCoverFilePathSignUp(mActivity, null);
        vSaveAvatarFilePathSignUp(mActivity, null);

        return dialog;
    }

    private TextView tvHeaderTitle;
    private ImageButton ibHeaderLeft, ibHeaderRight;
    private ImageView ivProfileCover, ivProfileAvatar;
    private EditText etAccount, etPassword, etRePassword, etName, etEmail, etAddress;
    private Spinner spGender, spDate, spMonth, spYear;
    private Button btProfileLeft, btProfileRight;
    /**
     * Looks up every view once from the dialog layout; all later methods use these fields, so this
     * must run before any click or onStart work.
     */
    private void vInit(Dialog dialog) {
        tvHeaderTitle = dialog.findViewById(R.id.tvHeaderTitle);
        ibHeaderLeft = dialog.findViewById(R.id.ibHeaderLeft);
        ibHeaderRight = dialog.findViewById(R.id.ibHeaderRight);
        ivProfileCover = dialog.findViewById(R.id.ivProfileCover);
        ivProfileAvatar = dialog.findViewById(R.id.ivProfileAvatar);
        etAccount = dialog.findViewById(R.id.etAccount);
        etPassword = dialog.findViewById(R.id.etPassword);
        etRePassword = dialog.findViewById(R.id.etRePassword);
        etName = dialog.findViewById(R.id.etName);
        etEmail = dialog.findViewById(R.id.etEmail);
        etAddress = dialog.findViewById(R.id.etAddress);
        spGender = dialog.findViewById(R.id.spGender);
        spDate = dialog.findViewById(R.id.spDate);
        spMonth = dialog.findViewById(R.id.spMonth);
        spYear = dialog.findViewById(R.id.spYear);
        btProfileLeft = dialog.findViewById(R.id.btProfileLeft);
        btProfileRight = dialog.findViewById(R.id.btProfileRight);

        tvHeaderTitle.setText(getString(R.string.dialogTitleSignUp));
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
        btProfileLeft.setText(getString(R.string.buttonChooseCover));
        btProfileRight.setText(getString(R.string.buttonChooseAvatar));

        // Prefills account and password with what DialogMain holds for sign-up, and prefills email
        // from TextUtils.getEmail.
        etAccount.setText(DialogMain.getAccountSignUp());
        etPassword.setText(DialogMain.getPasswordSignUp());
        etEmail.setText(TextUtils.getEmail(mActivity));

        // Default spinner choices are list positions, not values. runThreadSignUp later sends the
        // selected item text for day, month and year, and for gender it sends genderArrayValue at
        // the selected position.
        spGender.setSelection(1);
        spDate.setSelection(14);
        spMonth.setSelection(5);
        spYear.setSelection(50);

        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);
        ivProfileCover.setOnClickListener(this);
        ivProfileAvatar.setOnClickListener(this);
        btProfileLeft.setOnClickListener(this);
        btProfileRight.setOnClickListener(this);
    }

    /**
     * First network step: checks the typed account with User.checkInfo. A success result counts as
     * the name being free and moves the chain on; any other result shows the account-exists toast,
     * and a null result shows the cannot-connect toast.
     */
    private void signUp() {
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = User.checkInfo(etAccount.getText().toString());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        if (jsonObject != null) {
                            try {
                                // A JSONException from a missing or unreadable result tag is only
                                // printed; the loading dialog is already gone, so the form stays
                                // open with no toast.
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                    // Picks the first step from which paths are set. No photos
                                    // goes straight to sign-up. Both photos or cover only start
                                    // with the cover upload, which then chains to the avatar if
                                    // one is set. Avatar only starts with the avatar upload. The
                                    // three inner conditions exclude each other, so exactly one
                                    // upload starts.
                                    if (pathCover.length() == 0 && pathAvatar.length() == 0) {
                                        runThreadSignUp();
                                    } else {
                                        if (pathCover.length() > 0 && pathAvatar.length() > 0) {
                                            runThreadUploadCover();
                                        }
                                        if (pathCover.length() == 0 && pathAvatar.length() > 0) {
                                            runThreadUploadAvatar();
                                        }
                                        if (pathAvatar.length() == 0 && pathCover.length() > 0) {
                                            runThreadUploadCover();
                                        }
                                    }
                                } else {
                                    ToastController.vToastShort(mActivity, String.format(getString(R.string.toastAccountExisted), etAccount.getText().toString()));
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
     * Final step: sends all form values plus whatever URLCover and URLAvatar hold, which stay ""
     * for a photo that was not uploaded. Location comes from UserSigned.
     */
    private void runThreadSignUp() {
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageSignUp), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // genderValueArray is indexed by the spinner position, so this array must have an
                // entry for every gender spinner item, in the same order.
                String[] genderValueArray = getResources().getStringArray(R.array.genderArrayValue);
                final JSONObject jsonObject = User.signUp(mActivity, etAccount.getText().toString(), etPassword.getText().toString(), etName.getText().toString(), URLCover, URLAvatar, UserSigned.getUserLatitude(mActivity), UserSigned.getUserLongitude(mActivity), etEmail.getText().toString(),
                        genderValueArray[spGender.getSelectedItemPosition()], spDate.getSelectedItem().toString(), spMonth.getSelectedItem().toString(), spYear.getSelectedItem().toString(), etAddress.getText().toString());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        if (jsonObject != null) {
                            try {
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                    // On success the form closes first. DialogMain then stores the
                                    // new credentials and signs in with them, using the
                                    // still-readable EditText values.
                                    dismiss();
                                    DialogMain.vAppendAccountPassword(etAccount.getText().toString(), etPassword.getText().toString());
                                    DialogMain.vSignIn(etAccount.getText().toString(), etPassword.getText().toString());
                                } else {
                                    // Any non-success result here is reported as the account
                                    // already existing.
                                    ToastController.vToastLong(mActivity, String.format(getString(R.string.toastAccountExisted), etAccount.getText().toString()));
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
     * Upload results, written by the upload threads and read by runThreadSignUp; each keeps ""
     * when its upload step is skipped.
     */
    private String URLCover = "", URLAvatar = "";
    /**
     * Uploads the avatar file to the avatar endpoint and always continues to sign-up; the result
     * URL is stored as returned, with no check.
     */
    private void runThreadUploadAvatar() {
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingAvatar), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLAvatar = PhotoUploader.getUrlPhotoUploaded(pathAvatar, API.userUploadAvatar);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        runThreadSignUp();
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads the cover file first. Because the avatar upload can follow it, sign-up starts only
     * after both uploads have finished, one after the other.
     */
    private void runThreadUploadCover() {
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingCover), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLCover = PhotoUploader.getUrlPhotoUploaded(pathCover, API.userUploadCover);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        // Checks pathAvatar again here, so a cover-plus-avatar sign-up continues
                        // to the avatar upload instead of signing up early.
                        if (pathAvatar.length() > 0) {
                            runThreadUploadAvatar();
                        } else {
                            runThreadSignUp();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Static so the pick result survives while PhotoAdapter's picker is in front. At most one of
     * the two flags is true after a choose call, and onStart resets both.
     */
    public static boolean isChooseCover = false;
    private String pathCover = "";
    /**
     * Marks the cover slot as the target, then opens PhotoAdapter's photo chooser. The chosen file
     * is taken up later in onStart.
     */
    private void vChooseCover() {
        isChooseCover = true;
        isChooseAvatar = false;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    /**
     * The same string serves as both the preferences file name and the key inside it.
     */
    private static String coverFilePathSignUp = "coverFilePathSignUp";
    /**
     * Public and static so it can run without an instance. Passing null clears the entry, as
     * onCreateDialog does.
     */
    public static void vSaveCoverFilePathSignUp(Context context, String photoPath) {
        SharedPreferences sp = context.getSharedPreferences(coverFilePathSignUp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(coverFilePathSignUp, photoPath);
        editor.commit();
    }

    /**
     * Returns "" when nothing is saved, so callers can test emptiness with length() instead of
     * checking for null.
     */
    private String getCoverFilePathSignUp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(coverFilePathSignUp, Context.MODE_PRIVATE);
        return sp.getString(coverFilePathSignUp, "");
    }

    /**
     * Avatar counterpart of isChooseCover; vChooseAvatar sets it and clears the cover flag, so
     * only one slot gets the next photo.
     */
    public static boolean isChooseAvatar = false;
    private String pathAvatar = "";
    private void vChooseAvatar() {
        isChooseAvatar = true;
        isChooseCover = false;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    private static String avatarFilePathSignUp = "avatarFilePathSignUp";
    /**
     * Mirrors vSaveCoverFilePathSignUp, with its own preferences file and key.
     */
    public static void vSaveAvatarFilePathSignUp(Context context, String photoPath) {
        SharedPreferences sp = context.getSharedPreferences(avatarFilePathSignUp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(avatarFilePathSignUp, photoPath);
        editor.commit();
    }

    private String getAvatarFilePathSignUp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(avatarFilePathSignUp, Context.MODE_PRIVATE);
        return sp.getString(avatarFilePathSignUp, "");
    }

    /**
     * Runs again when the dialog comes back from the photo chooser, and applies the chosen file to
     * whichever slot was flagged.
     */
    @Override
    public void onStart() {
        // Goes on only if PhotoAdapter reports a recent path and that file still exists. Otherwise
        // the slots keep their previous paths and previews.
        if (!TextUtils.isStringNull(PhotoAdapter.getRecentPhotoPath(mActivity)) && new File(PhotoAdapter.getRecentPhotoPath(mActivity)).exists()) {
            if (isChooseCover) {
                // The path is saved first and then read back, so the field and the stored entry
                // agree; the preview is decoded from that same path.
                vSaveCoverFilePathSignUp(mActivity, PhotoAdapter.getRecentPhotoPath(mActivity));
                pathCover = getCoverFilePathSignUp(mActivity);
                ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathCover), mActivity));
            } else if (isChooseAvatar) {
                vSaveAvatarFilePathSignUp(mActivity, PhotoAdapter.getRecentPhotoPath(mActivity));
                pathAvatar = getAvatarFilePathSignUp(mActivity);
                ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity));
            }
            // Clears the recent path so a later onStart, for example after a pause, does not apply
            // the same photo again.
            PhotoAdapter.vResetRecentPhotoPath(mActivity);
        }
        // Both flags are cleared even when no photo came back, so a cancelled pick cannot assign a
        // later photo to a stale slot.
        isChooseCover = false;
        isChooseAvatar = false;
        super.onStart();
    }

    /**
     * Dispatches by view id. The header back button dismisses, the header OK button validates and
     * starts signUp, and each image/button pair opens the chooser for its slot.
     */
    @Override
    public void onClick(View v) {
        // The two text buttons skip the click animation; the header buttons and the images get it.
        if (v.getId() != R.id.btProfileLeft && v.getId() != R.id.btProfileRight) {
            AnimationController.vAnimationClick(v);
        }
        if (v.getId() == R.id.ibHeaderLeft) {
            dismiss();
        } else if (v.getId() == R.id.ibHeaderRight) {
            if (NetworkUtils.isInternetConnected(mActivity)) {
                Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                // Each of the five text fields needs at least 5 characters. For example, a
                // 4-letter account fails here and shakes only etAccount, because the checks in the
                // else branch use the same limit, < 5.
                if (etAccount.length() > 4 && etPassword.length() > 4 && etRePassword.length() > 4 && etName.length() > 4 && etEmail.length() > 4) {
                    if (etPassword.getText().toString().equals(etRePassword.getText().toString())) {
                        if (TextUtils.isAccountPasswordOk(etAccount.getText().toString()) && TextUtils.isAccountPasswordOk(etPassword.getText().toString())) {
                            // When the storage folder checks OK, an avatar is required before
                            // sign-up. When it fails, photos could not be picked anyway, so
                            // sign-up goes ahead without them.
                            if (Utils.isSDCardOK(FileUtils.folderMain)) {
                                if (pathAvatar.length() > 0) {
                                    signUp();
                                } else {
                                    ToastController.vToastShort(mActivity, getString(R.string.toastChooseAvatar));
                                    ivProfileAvatar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                                }
                            } else {
                                signUp();
                            }
                        } else {
                            // Both checks run, so an invalid account and an invalid password each
                            // get their own toast and shake.
                            if (!TextUtils.isAccountPasswordOk(etAccount.getText().toString())) {
                                ToastController.vToastShort(mActivity, getString(R.string.toastTypeAccountPasswordMatch));
                                etAccount.startAnimation(shake);
                            }
                            if (!TextUtils.isAccountPasswordOk(etPassword.getText().toString())) {
                                ToastController.vToastShort(mActivity, getString(R.string.toastTypeAccountPasswordMatch));
                                etPassword.startAnimation(shake);
                                etRePassword.startAnimation(shake);
                            }
                        }
                    } else {
                        ToastController.vToastLong(mActivity, getString(R.string.toastWrongPasswordAgain));
                        etRePassword.startAnimation(shake);
                    }
                } else {
                    ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
                    if (etAccount.length() < 5) {
                        etAccount.startAnimation(shake);
                    }
                    if (etPassword.length() < 5) {
                        etPassword.startAnimation(shake);
                    }
                    if (etRePassword.length() < 5) {
                        etRePassword.startAnimation(shake);
                    }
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
     * Banner ad in the dialog layout. It is looked up again on each resume, and pause, resume and
     * destroy are forwarded to it.
     */
    private AdView adView;
    /**
     * Shows the banner only once an ad has loaded; a failed load leaves its visibility as the
     * layout set it.
     */
    private void vInitAdmob() {
        adView = getDialog().findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Starts a new ad request each time the fragment resumes.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * getDialog() is set by this point, since onCreateDialog has already run, so the lookup in
     * vInitAdmob can find the view.
     */
    @Override
    public void onResume() {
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
        // Pairs with the flag added in onCreateDialog, so the host activity stops keeping the
        // screen on once this dialog is gone.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
