/*
 * Shows a dialog listing apps or games fetched from a server, keeping only those whose package is
 * not installed on the device. onCreateDialog builds and shows the window, vInitUI wires the
 * views, and vInitData fetches on a background thread before posting the JSON back to the UI
 * thread for vParseJson. vParseJson either fills the list or falls through to vRetry. currentType
 * is shared by the click handler, the fetch and the tab highlight, and countRetry caps automatic
 * retries for the dialog's whole life. A banner ad is requested on every resume and is paused and
 * destroyed with the fragment.
 */
package com.torbetia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torbetia.TorbeTia;
import com.torbetia.R;
import com.torbetia.adapters.AppAdapter;
import com.torbetia.adapters.AppItem;
import com.torbetia.controllers.ToastController;
import com.torbetia.servers.App;
import com.torbetia.servers.KEY;
import com.torbetia.utils.AppUtils;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAds extends DialogFragment implements View.OnClickListener {


    /**
     * Captured in onAttach and used as the context for the fetch, inflation, retries and posting
     * back to the UI thread.
     */
    private Activity mActivity;

    private ImageButton ibHeaderLeft, ibHeaderRight;

    private Button btReload;

    private ListView lv;

    private AppAdapter appAdapter;

    private RelativeLayout rlApps, rlGames;

    /**
     * Category passed to App.get, either "app" or "game" as set by the header rows; it also picks
     * which row is highlighted.
     */
    private String currentType = "app";

    /**
     * Counts automatic retries up to 3 and is never reset, so later loads share the same budget.
     */
    private int countRetry = 0;

    @Override
    public void onAttach(Activity activity) {
        // Stored here so that onCreateDialog, which runs after attach, has an activity to build
        // the dialog from.
        this.mActivity = activity;
        super.onAttach(activity);
    }


    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window animation and hidden soft keyboard are set on the dialog's window before its
        // content is inflated.
        Dialog dialog = DialogUtils.getNewDialog(mActivity);

        dialog.getWindow().getAttributes().windowAnimations = R.style
                .dialogAnimSlideUpDown;

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dialog.setContentView(R.layout.dialog_ads);

        dialog.show();

        vInitUI(dialog);

        vInitData();

        // The floating touch button stays hidden while the dialog is open; onDismiss shows it
        // again.
        TorbeTia.vHideTouchButton();

        return dialog;
    }

    private void vInitUI(Dialog dialog) {
        ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderLeft.setOnClickListener(this);

        ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
        ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);

        TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText(getString(R.string.textviewAppsAndGames));

        lv = (ListView) dialog.findViewById(R.id.lv);
        lv.setFastScrollEnabled(true);

        // Inflated without a parent and added as a list header, so the Apps and Games rows scroll
        // with the list; it is added before vParseJson sets any adapter.
        View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_dialog_ads, null);

        rlApps = (RelativeLayout) header.findViewById(R.id.rlApps);
        rlGames = (RelativeLayout) header.findViewById(R.id.rlGames);

        lv.addHeaderView(header);

        btReload = (Button) dialog.findViewById(R.id.btReload);
        btReload.setOnClickListener(this);

        rlApps.setOnClickListener(this);
        rlGames.setOnClickListener(this);

    }

    private void vInitData() {
        // The rotating header spinner marks a load in progress and the reload button stays hidden
        // until loading gives up.
        ibHeaderRight.setVisibility(View.VISIBLE);

        ibHeaderRight.startAnimation(AnimationUtils
                .loadAnimation(mActivity, R.anim.rotate_spinner));

        btReload.setVisibility(View.GONE);

        // App.get runs on a worker thread, and its result is posted back with runOnUiThread
        // because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Always requests page 1; a null result leads vParseJson into vRetry.
                final JSONObject jsonObject = App.get(mActivity, currentType, 1);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Swapping in the "none" animation stops the spinner rotating before
                            // it is hidden.
                            ibHeaderRight
                                    .startAnimation(AnimationUtils
                                            .loadAnimation(mActivity, R.anim.none));

                            ibHeaderRight.setVisibility(View.GONE);

                            // The selected category's row turns white and the other row turns
                            // backgr.
                            if(currentType.equals("app")){
                                rlApps.setBackgroundColor(getResources().getColor(R.color.white));
                                rlGames.setBackgroundColor(getResources().getColor(R.color.backgr));
                            } else {
                                rlApps.setBackgroundColor(getResources().getColor(R.color.backgr));
                                rlGames.setBackgroundColor(getResources().getColor(R.color.white));
                            }

                            vParseJson(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private void vParseJson(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {

                // A missing apps key throws JSONException, which is handled as a failed load.
                JSONArray jsonArray = jsonObject.getJSONArray(KEY.apps);

                // A fresh adapter on every load replaces the previous list instead of appending to
                // it.
                appAdapter = new AppAdapter(mActivity);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    // Any entry missing one of these keys throws and abandons the whole load,
                    // since the adapter is only attached after the loop.
                    String appId = json.getString(KEY.appId);
                    String appPackage = json.getString(KEY.appPackage);
                    String appAvatar = json.getString(KEY.appAvatar);
                    String appName = json.getString(KEY.appName);
                    String appInfo = json.getString(KEY.appInfo);
                    String appCountView = json.getString(KEY.appCountView);
                    String appTime = json.getString(KEY.appTimeLast);

                    // Installed packages are skipped; for example, 10 entries of which 3 are
                    // installed give 7 rows.
                    if(!AppUtils.isAppInstalled(mActivity, appPackage)){
                        appAdapter.add(new AppItem(appId, appPackage, appAvatar, appName, appInfo, appCountView,
                                appTime));
                    }
                }

                appAdapter.notifyDataSetChanged();

                lv.setAdapter(appAdapter);

                lv.setVisibility(View.VISIBLE);

            } else {
                vRetry();
            }
        } catch (JSONException e) {
            vRetry();
            e.printStackTrace();
        }
    }

    private void vRetry() {
        // Retries only while online and under the cap: failures with countRetry at 0, 1 and 2
        // refetch, and the failure at 3 shows the reload button, so four attempts are made in all.
        if (NetworkUtils.isInternetConnected(mActivity) && countRetry < 3) {
            countRetry++;
            vInitData();
        } else {
            btReload.setVisibility(View.VISIBLE);
        }
        Log.i(DialogAds.class.getSimpleName(), "Retry: " + Integer.toString(countRetry));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        TorbeTia.vShowTouchButton();

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ibHeaderLeft) {
            dismiss();
        } else if (v.getId() == R.id.btReload) {
            // A manual reload does not touch countRetry, so it is not limited by the cap.
            if (NetworkUtils.isInternetConnected(mActivity)) {
                vInitData();
            } else {
                ToastController.vToastNoInternet(mActivity);
            }
        } else if (v.getId() == R.id.rlApps) {
            // Switching category refetches; the row highlight changes only when the result
            // arrives.
            currentType = "app";
            vInitData();
        } else if (v.getId() == R.id.rlGames) {
            currentType = "game";
            vInitData();
        }

    }


    // Admob
    private AdView adView;

    /**
     * Looks up the banner in the dialog, which requires onCreateDialog to have run; the banner is
     * made visible only once an ad has loaded.
     */
    private void vInitAdmob() {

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
        // Each resume builds a new listener and a new ad request before resuming the view.
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The null checks cover a pause or destroy that happens before any resume has created the
        // view.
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
