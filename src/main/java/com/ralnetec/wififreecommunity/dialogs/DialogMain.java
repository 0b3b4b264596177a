/*
 * Shows a community screen as a dialog: a sign-in form for guests, or a WebView on the community
 * site for signed-in users. Sign-in and credential checks call the server on a background thread
 * and apply the result on the UI thread, switching between the two layouts. The activity, dialog,
 * views and current URL live in static fields, so the static methods can be called by other
 * dialogs and by the connectivity receiver. onAttach must run before onCreateDialog, and
 * vInitLogged must bind the WebView before anything loads a page. A custom WebViewClient catches
 * certain site URLs and opens native dialogs in their place.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.wififreecommunity.MainActivity;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.User;
import com.ralnetec.wififreecommunity.services.PhotoShareService;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.DialogController;
import com.torbetia.controllers.IntentController;
import com.torbetia.controllers.ToastController;
import com.torbetia.gallery.adapters.PhotoAdapter;
import com.torbetia.utils.AppUtils;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.FileUtils;
import com.torbetia.utils.NetworkUtils;
import com.torbetia.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Dialog fragment whose static state is shared by every instance and by the static helpers, so
 * only one live copy is expected at a time.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DialogMain extends DialogFragment implements View.OnClickListener{
    /**
     * Set in onAttach. Every static helper reads it and assumes it is non-null.
     */
    static Activity mActivity;
    private static FragmentManager mFragmentManager;
    /**
     * Matches connectivity-change broadcasts. This action is sticky, so registering the receiver
     * delivers the last broadcast at once, which triggers the first page load.
     */
    private static IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private static Dialog mDialog;
    private static RelativeLayout layoutGuest;
    private static RelativeLayout layoutLogged;
    static EditText etSignInAccount;
    static EditText etSignInPassword;
    private static ProgressBar pb;
    private static ImageButton ibBack;
    private static ImageButton ibHeaderRight;
    static WebView wv;

    /**
     * Starts at the site root. vInitLogged replaces it with the sign-in URL, and onPageStarted
     * replaces it with each real page, so the receiver reloads the last page the user reached.
     */
    static String urlCurrent = "http://peerhub.example/";
    private AdView adView;
    /**
     * Stops vInit from registering the receiver twice and tells onDismiss whether to unregister.
     * vRefresh registers without changing this flag.
     */
    private static boolean isRegisterReceiver = false;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so that onCreateDialog and the static helpers can reach it.
        mActivity = activity;
        // Manager used to show every child dialog and to check their tags.
        mFragmentManager = getFragmentManager();

        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // create dialog view
        mDialog = DialogUtils.getNewDialog(mActivity);
        // The slide animation is set through the window attributes before the dialog is shown.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialog.setContentView(R.layout.dialog_main);
        mDialog.show();

        // Must run after setContentView, because every view it needs is found by id inside
        // mDialog.
        vInit();

        return mDialog;
    }

    /**
     * Sets up the header and click listeners, then picks the guest or logged-in layout from the
     * stored login state, and registers the connectivity receiver for signed-in users.
     */
    private void vInit(){
        // Header //
        ((ImageButton) mDialog.findViewById(R.id.ibHeaderLeft)).setImageResource(R.drawable.ic_back_white);
        TextView tvHeaderTitle = ((TextView) mDialog.findViewById(R.id.tvHeaderTitle));
        tvHeaderTitle.setText(getString(R.string.textviewComnutity));

        // initialize //
        layoutGuest = (RelativeLayout) mDialog.findViewById(R.id.layoutGuest);
        layoutLogged = (RelativeLayout) mDialog.findViewById(R.id.layoutLogged);
        // The bottom view is hidden when a specific other package is installed and shown
        // otherwise.
        mDialog.findViewById(R.id.vBottom).setVisibility(AppUtils.isAppInstalled(mActivity, "com.ralnetec.virtualworld") ? View.GONE : View.VISIBLE);

        mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
        mDialog.findViewById(R.id.btSignUp).setOnClickListener(this);
        mDialog.findViewById(R.id.btSignIn).setOnClickListener(this);
        mDialog.findViewById(R.id.tvLostPassword).setOnClickListener(this);
        // The back button always gets a listener, but onClick acts on it only for signed-in users.
        mDialog.findViewById(R.id.ibBack).setOnClickListener(this);

        // Init View Guest or Logged //
        if (UserSigned.isUserLogged(mActivity)){
            vInitLogged();
        } else {
            vInitGuest();
        }

        // Wifi BroadcastReceiver
        if (UserSigned.isUserLogged(mActivity) && !isRegisterReceiver) {
            mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
            isRegisterReceiver = true;
        }
    }

    /**
     * Shows the sign-in form and binds its fields again, because vSignOut calls this after the
     * logged-in layout was used. The stored account prefills the account field unless the helper
     * reports it as null.
     */
    private static void vInitGuest(){
        layoutGuest.setVisibility(View.VISIBLE);
        layoutLogged.setVisibility(View.GONE);

        etSignInAccount = (EditText) mDialog.findViewById(R.id.etSignInAccount);
        etSignInPassword = (EditText) mDialog.findViewById(R.id.etSignInPassword);

        if (!TextUtils.isStringNull(UserSigned.getUserAccount(mActivity))){
            etSignInAccount.setText(UserSigned.getUserAccount(mActivity));
        }
    }
    /**
     * Replaces the contents of both sign-in fields. Needs vInitGuest to have bound them.
     */
    public static void vAppendAccountPassword(String account,String password){
        etSignInAccount.setText(account);
        etSignInPassword.setText(password);
    }
    /**
     * Returns the current text of the sign-in account field.
     */
    public static String getAccountSignUp(){
        return etSignInAccount.getText().toString();
    }
    public static String getPasswordSignUp(){
        return etSignInPassword.getText().toString();
    }
    /**
     * Shows a loading dialog and calls User.signIn off the main thread with the stored location
     * and GCM id. It then handles the reply on the UI thread, and the loading dialog is dismissed
     * on every path.
     */
    public static void vSignIn(final String account, final String password){
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageLoggingIn), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call. A null result means the server gave no usable reply.
                final JSONObject jsonObject = User.signIn(account, password, UserSigned.getUserLatitude(mActivity), UserSigned.getUserLongitude(mActivity), UserSigned.getUserGCMId(mActivity));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonObject!=null){
                            try {
                                // The result code arrives as a string. It is parsed here for the
                                // numeric codes and compared as text for "-1" and "-2".
                                int queryResult = Integer.parseInt(jsonObject.getString(KEY.tagQueryResult));
                                if (queryResult == KEY.queryResultSuccess){
                                    JSONObject jsonUser = jsonObject.getJSONObject(KEY.user);

                                    // The password saved is the one the user typed, because the
                                    // reply gives no password.
                                    UserSigned.vSaveUserInfo(mActivity,
                                            jsonUser.getString(KEY.userId),
                                            jsonUser.getString(KEY.userAccount),
                                            password,
                                            jsonUser.getString(KEY.userName),
                                            jsonUser.getString(KEY.userCover),
                                            jsonUser.getString(KEY.userAvatar),
                                            jsonUser.getString(KEY.userGCMId),
                                            jsonUser.getString(KEY.userEmail),
                                            jsonUser.getString(KEY.userGender),
                                            jsonUser.getString(KEY.userBirthdayDate),
                                            jsonUser.getString(KEY.userBirthdayMonth),
                                            jsonUser.getString(KEY.userBirthdayYear),
                                            jsonUser.getString(KEY.userLanguage),
                                            jsonUser.getString(KEY.userAddress));
                                    // Order matters. User info is saved first so vInitLogged
                                    // builds the sign-in URL from the new credentials. vInitLogged
                                    // binds wv and sets urlCurrent before loadUrl uses them. It
                                    // also starts a second sign-in check through vUpdateInfo.
                                    vInitLogged();
                                    wv.loadUrl(urlCurrent);
                                    MainActivity.vInitUserInfo();
                                } else if (queryResult == KEY.queryResultFailed){
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastWrongPassword));
                                    etSignInPassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                                    UserSigned.vLogout(mActivity);
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-1")) {
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastAccountNotFound));
                                    etSignInAccount.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                                    UserSigned.vLogout(mActivity);
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-2")) {
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));
                                    UserSigned.vLogout(mActivity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }
                        // Outside the try/catch, so the loading dialog closes even when a JSON key
                        // is missing.
                        DialogController.vDialogLoadingDismiss();
                    }
                });
            }
        }).start();
    }
    /**
     * Switches to the WebView layout, binds its views, configures the WebView and builds the
     * sign-in URL. It does not load that URL itself. vSignIn, or the sticky connectivity broadcast
     * sent on registration, loads it. It then starts a background credential check.
     */
    static void vInitLogged(){
        layoutGuest.setVisibility(View.GONE);
        layoutLogged.setVisibility(View.VISIBLE);

        wv = (WebView) mDialog.findViewById(R.id.wv);
        pb = (ProgressBar) mDialog.findViewById(R.id.pb);
        ibBack = (ImageButton) mDialog.findViewById(R.id.ibBack);
        ibHeaderRight = (ImageButton) mDialog.findViewById(R.id.ibHeaderRight);

        // The site's pages need JavaScript.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().supportZoom();
        wv.setWebViewClient(new NewWebViewClient());
        // Each callback resets the bar to 0 out of 100 and adds the new value, so the bar shows
        // the absolute progress. For example, progress 40 shows 40/100, and progress 100 hides the
        // bar.
        wv.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(0);
                pb.setMax(100);
                pb.incrementProgressBy(progress);
                if (progress == 100) {
                    pb.setVisibility(View.GONE);
                }
            }
        });

        // Sign-in url, loaded later by the receiver or after sign-in
        urlCurrent = "http://peerhub.example/signin.php?account="+Uri.encode(UserSigned.getUserAccount(mActivity))+"&password="+ Uri.encode(UserSigned.getUserPassword(mActivity))+"&ima=yes";

        // update Info
        vUpdateInfo();
    }
    /**
     * Goes back one page only when the WebView exists, has focus and has history. Otherwise it
     * does nothing.
     */
    public static void vLoadBeforeUrl(){
        if (wv != null && wv.isFocused() && wv.canGoBack()) {
            wv.goBack();
        }
    }

    /**
     * User -> Cập nhật thông tin.
     */
    private static void vUpdateInfo(){
        // Signs in again with the stored credentials to confirm they are still accepted. A success
        // reply is ignored, while codes for failure, "-1" and "-2" sign the user out locally.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = User.signIn(UserSigned.getUserAccount(mActivity), UserSigned.getUserPassword(mActivity), UserSigned.getUserLatitude(mActivity), UserSigned.getUserLongitude(mActivity), UserSigned.getUserGCMId(mActivity));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonObject!=null){
                            try {
                                // Uses the same code meanings as vSignIn, but here a failure calls
                                // vSignOut instead of only clearing the stored login.
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultFailed){
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastWrongPassword));
                                    vSignOut();
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-1")) {
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastAccountNotFound));
                                    vSignOut();
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-2")) {
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));
                                    vSignOut();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no reply the user stays signed in, and only a toast is shown.
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }
                        // The cache folder is deleted on its own thread after every reply,
                        // including a null one, so the UI thread is not blocked.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.vDeleteFolderCache();
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Clears the stored login, shows the guest form again and refreshes the user info in the main
     * activity. The WebView keeps whatever page it had.
     */
    static void vSignOut(){
        UserSigned.vLogout(mActivity);
        vInitGuest();
        MainActivity.vInitUserInfo();
    }
    /**
     * Reloads the sign-in page with new credentials. Needs wv bound by vInitLogged. Uri.encode
     * keeps characters such as "&" from breaking the query: a password "a&b" is sent as "a%26b".
     */
    public static void vUpdatePass(String mAccount, String mPassword){
        wv.loadUrl("http://peerhub.example/signin.php?account="+Uri.encode(mAccount)+"&password="+Uri.encode(mPassword)+"&ima=yes");
    }

    /**
     * Registers the receiver again. The sticky connectivity broadcast then makes it reload
     * urlCurrent, or the offline page if there is no network.
     */
    public static void vRefresh(){
        if (mActivity !=null && mBroadcastReceiver != null && mIntentFilter != null){
            mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the first matching branch runs.
        if (v.getId() == R.id.ibHeaderLeft){
            AnimationController.vAnimationClick(v);
            dismiss();
        } else if (v.getId() == R.id.btSignUp){
            // Opens sign-up only when the helper allows showing a fragment under that tag.
            if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogSignUp.class.getSimpleName())) {
                new DialogSignUp().show(mFragmentManager, DialogSignUp.class.getSimpleName());
            }
        } else if (v.getId() == R.id.btSignIn){
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // The non-short-circuit "&" gives the same result here, because both sides are
                // plain length checks with no side effects.
                if ((etSignInAccount.length() > 0) & (etSignInPassword.length() > 0)) {
                    vSignIn(etSignInAccount.getText().toString(), etSignInPassword.getText().toString());
                } else {
                    // One shake animation is shared by both fields, so both shake when both are
                    // empty.
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    if (etSignInAccount.length() == 0) {
                        etSignInAccount.startAnimation(shake);
                    }
                    if (etSignInPassword.length() == 0) {
                        etSignInPassword.startAnimation(shake);
                    }
                }
            } else {
                ToastController.vToastNoInternet(mActivity);
            }
        } else if (v.getId() == R.id.tvLostPassword){
            AnimationController.vAnimationClick(v);
            IntentController.vOpenUrl(mActivity, "http://peerhub.example/index.php?view=lostpass");
        } else if (v.getId() == R.id.ibBack && UserSigned.isUserLogged(mActivity)){
            if (wv.isFocused() && wv.canGoBack()){
                AnimationController.vAnimationClick(v);
                wv.goBack();
            }
        }
    }

    @Override
    public void onStart() {
        // When a recent photo path is stored and the file exists, and neither the profile-edit nor
        // the sign-up dialog blocks it, the path moves to the share service. The matching share
        // dialog then opens.
        if (!TextUtils.isStringNull(PhotoAdapter.getRecentPhotoPath(mActivity)) && new File(PhotoAdapter.getRecentPhotoPath(mActivity)).exists()
                && DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogProfileEdit.class.getSimpleName())
                && DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogSignUp.class.getSimpleName())){
            PhotoShareService.vSavePhotoPath(mActivity, PhotoAdapter.getRecentPhotoPath(mActivity));
            // Cleared so that the next onStart does not open the share dialog again for the same
            // photo.
            PhotoAdapter.vResetRecentPhotoPath(mActivity);

            // Only "gif" and "GIF" count as GIF, so a mixed-case extension such as "Gif" opens the
            // still-photo dialog.
            if (FileUtils.getFileType(PhotoShareService.getPhotoPath(mActivity)).equals("gif") || FileUtils.getFileType(PhotoShareService.getPhotoPath(mActivity)).equals("GIF")){
                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShareGif.class.getSimpleName())) {
                    new DialogPhotoShareGif().show(mFragmentManager, DialogPhotoShareGif.class.getSimpleName());
                }
            } else {
                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShare.class.getSimpleName())) {
                    new DialogPhotoShare().show(mFragmentManager, DialogPhotoShare.class.getSimpleName());
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregisters only when this class registered the receiver. If unregistering throws, the
        // error is logged and the flag stays true.
        if (isRegisterReceiver) {
            try {
                mActivity.unregisterReceiver(mBroadcastReceiver);
                isRegisterReceiver = false;
            } catch (Exception e){
                Log.e("unregisterReceiver", e.getMessage());
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * Loads the bundled offline page when there is no active network. Otherwise it reloads
     * urlCurrent, which skips the offline page, so reconnecting returns to the last real page.
     */
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo == null){
                wv.loadUrl("file:///android_asset/check_network.html");
            } else {
                wv.loadUrl(urlCurrent);
            }
        }
    };

    /*
     * WebViewClient & WebChromeClient...
     */
    private static class NewWebViewClient extends WebViewClient {
        /**
         * Runs on every navigation. It remembers the URL, swaps some site pages for native dialogs
         * and starts the header spinner. Matching uses contains, so a URL with extra query text
         * still matches.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The offline page is never stored, so the receiver can return to the real page later.
            if (!url.contains("check_network.html")) {
                urlCurrent = url;
            }

            // The photo page is replaced by a load of the site root, and the native photo chooser
            // opens only when the storage folder is usable.
            if (url.contains("http://peerhub.example/index.php?view=photo")){
                wv.loadUrl("http://peerhub.example/");

                if (FileUtils.isSDCardOK(FileUtils.folderMain)) {
                    PhotoAdapter.vChoosePhotoCache(mActivity);
                } else {
                    ToastController.vToastSDCardNotOK(mActivity);
                }
            } else if (url.contains("http://peerhub.example/accounts/update.php")) {
                wv.loadUrl("http://peerhub.example/");
                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogProfileEdit.class.getSimpleName())) {
                    new DialogProfileEdit().show(mFragmentManager, DialogProfileEdit.class.getSimpleName());
                }
            } else if (url.contains("http://peerhub.example/accounts/setpass.php")) {
                wv.loadUrl("http://peerhub.example/");
                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogChangePassword.class.getSimpleName())) {
                    new DialogChangePassword().show(mFragmentManager, DialogChangePassword.class.getSimpleName());
                }
            } else if (url.contains("http://peerhub.example/signout.php")){
                vSignOut();
            } else if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png") || url.endsWith("gif")){
                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoViewer.class.getSimpleName())) {
                    DialogPhotoViewer.vSaveRecentPhotoViewer(mActivity, url);
                    new DialogPhotoViewer().show(mFragmentManager, DialogPhotoViewer.class.getSimpleName());
                }
            }
            // The spinner starts for every page start, including the intercepted ones, and
            // onPageFinished stops it.
            ibHeaderRight.setVisibility(View.VISIBLE);
            ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);
            ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Focus is requested first, because the back-button check below and both back handlers
            // need wv to be focused.
            wv.requestFocus();

            // The back button shows only when there is history to go back to.
            if (wv != null && wv.isFocused() && wv.canGoBack()) {
                ibBack.setVisibility(View.VISIBLE);
            } else {
                ibBack.setVisibility(View.GONE);
            }
            ibHeaderRight.setVisibility(View.GONE);
            // The "none" animation replaces the rotation, which stops the spinner.
            ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));
        }
    }

    /*
     * Admob
     */
    private void vInitAdmob() {
        // Finds the ad view in the dialog and requests an ad. The view becomes visible only once
        // an ad loads. This runs on every onResume, so each resume sends a new request.
        adView = (AdView) getDialog().findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // The ad is set up here rather than in onCreateDialog, so getDialog() already returns the
        // built dialog.
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pauses the ad while the fragment is not in the foreground.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Frees the ad view's resources before the fragment is destroyed.
            adView.destroy();
        }
        super.onDestroy();
    }
}
