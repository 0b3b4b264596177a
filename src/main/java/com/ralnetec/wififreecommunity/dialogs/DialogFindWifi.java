/*
 * Shows a paged, pull-to-refresh list of Wi-Fi entries fetched from the server for the coordinates
 * in MainActivity.lat and MainActivity.lon. onCreateDialog resets the paging state, binds the
 * views, starts the first load with a header spinner, and then wires the listeners. vInitData runs
 * the request on a background thread and applies the JSON result on the UI thread: page 1 builds a
 * new adapter, and later pages append to it, while the footer, empty text and reload panel follow
 * the response. The paging flags are static fields shared by the listeners and the loader, and
 * isLoading keeps scroll events from starting a second request while one is in flight. Tapping an
 * item copies its fields into WifiAdapter's static selection fields and then opens DialogWifiInfo.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.wififreecommunity.MainActivity;
import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.adapters.WifiAdapter;
import com.ralnetec.wififreecommunity.adapters.WifiItem;
import com.ralnetec.wififreecommunity.servers.KEY;
import com.ralnetec.wififreecommunity.servers.connects.ServerConnector;
import com.torbetia.controllers.AnimationController;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFindWifi extends DialogFragment implements OnClickListener {

    private Activity mActivity;
    private static ImageButton ibHeaderRight;
    private static PullToRefreshListView lvData;
    private static ListView lvDataNormal;
    private static View footerView;
    private static WifiAdapter wifiAdapter;
    private static RelativeLayout rlReLoad;
    private static TextView tvEmpty;

    /**
     * One-based page number sent with the next request. Scroll loading increments it, and refresh
     * or reload sets it back to 1.
     */
    private static int currentPage = 1;
    /**
     * True means the next response is appended to the existing adapter. False means the response
     * replaces the list.
     */
    private static boolean isLoadMore = false;
    /**
     * Starts true so that scroll events cannot request a page before the first load has finished.
     * The UI-thread callback clears it.
     */
    private static boolean isLoading = true;
    /**
     * Cleared when a response is missing or its result is not "1". This stops scroll paging until
     * a refresh or reload sets it again.
     */
    private static boolean isCanLoadMore = true;

    private AdView adView;

    @Override
    public void onAttach(Activity activity) {
        // Stored before the superclass call. It serves as the context for dialog creation, the
        // inflater, the network checks and runOnUiThread.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_find_wifi);
        dialog.show();

        // These fields are static, so they can still hold values from an earlier instance of this
        // dialog. They are reset here before the first load.
        currentPage = 1;
        isLoadMore = false;
        isCanLoadMore = true;
        vInitUI(dialog);
        vInitData(true);
        vInitListener();

        return dialog;
    }

    private void vInitUI(Dialog dialog) {
        ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);

        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        tvHeaderTitle.setText(getString(R.string.textviewFindWifi));
        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);

        lvData = (PullToRefreshListView) dialog.findViewById(R.id.lvData);
        footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_list_footer, null);
        // The plain ListView inside the pull-to-refresh wrapper. Footers and the scroll listener
        // are attached to it, not to the wrapper.
        lvDataNormal = lvData.getRefreshableView();
        rlReLoad = (RelativeLayout) dialog.findViewById(R.id.rlReLoad);
        tvEmpty = (TextView) dialog.findViewById(R.id.tvEmpty);
        dialog.findViewById(R.id.btReLoad).setOnClickListener(this);
    }

    private void vInitListener() {
        lvData.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The clicked position is offset by one because the pull-to-refresh list counts a
                // header row before the data. For example, tapping the first Wi-Fi entry gives
                // position 1, which maps to adapter item 0.
                WifiItem wifiItem = wifiAdapter.getItem(position - 1);
                // DialogWifiInfo is created without arguments. The selected entry reaches it only
                // through WifiAdapter's static fields, which are written only when DialogUtils
                // allows a dialog with this tag to be shown.
                if (DialogUtils.isEnableShowDialogFragment(getFragmentManager(), DialogWifiInfo.class.getSimpleName())) {
                    WifiAdapter.selectedWifiId = wifiItem.wifiId;
                    WifiAdapter.selectedWifiSSID = wifiItem.wifiSSID;
                    WifiAdapter.selectedWifiPassword = wifiItem.wifiPassword;
                    WifiAdapter.selectedWifiType = wifiItem.wifiType;
                    WifiAdapter.selectedWifiAddress = wifiItem.wifiAddress;
                    WifiAdapter.selectedWifiUserCreate = wifiItem.wifiUserCreate;
                    WifiAdapter.selectedWifiUserUpdate = wifiItem.wifiUserUpdate;
                    WifiAdapter.selectedWifiTimeCreate = wifiItem.wifiTimeCreate;
                    WifiAdapter.selectedWifiTimeUpdate = wifiItem.wifiTimeUpdate;
                    new DialogWifiInfo().show(getFragmentManager(), DialogWifiInfo.class.getSimpleName());
                }
            }
        });

        lvData.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull always reloads page 1 in replace mode. It passes false because the pull
                // header already shows progress, so the title-bar spinner is not needed.
                isLoadMore = false;
                isCanLoadMore = true;
                currentPage = 1;
                vInitData(false);
            }
        });

        lvDataNormal.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // A load fires when the last row is visible and the list holds more rows than fit on
            // screen, provided nothing is loading, paging is allowed and the device is online. For
            // example, first=10, visible=6, total=16 gives 16 == 16 and 6 != 16, so page
            // currentPage+1 is requested. A short list with visible=5 and total=5 never triggers a
            // load.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of a scrollable list is reached
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        & (visibleItemCount != totalItemCount)
                        && !isLoading
                        && isCanLoadMore
                        && NetworkUtils.isInternetConnected(mActivity)) {
                    // Setting this flag makes the loader append the new page instead of replacing
                    // the adapter.
                    isLoadMore = true;
                    currentPage = currentPage + 1;
                    vInitData(false);
                }
            }
        });
    }

    private void vInitData(boolean isShowProgress) {
        // Only the initial load and the reload button pass true. They show a rotating spinner in
        // the right header button, which the callback later stops.
        if (isShowProgress) {
            ibHeaderRight.setVisibility(View.VISIBLE);
            ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);
            ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
        }

        // Set before the thread starts so the scroll listener cannot start an overlapping request.
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        rlReLoad.setVisibility(View.GONE);
        // The request runs off the UI thread. All view changes are posted back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The page number is read when the thread runs, so it reflects any increment made
                // just before vInitData was called.
                final JSONObject jsonObject = ServerConnector.selectWifis(
                        Double.toString(MainActivity.lat),
                        Double.toString(MainActivity.lon),
                        currentPage);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (jsonObject != null && jsonObject.getString(KEY.result).equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray(KEY.wifis);

                                // In replace mode a fresh adapter is created and the old list is
                                // dropped. In append mode the rows go into the existing adapter.
                                if (!isLoadMore) {
                                    wifiAdapter = new WifiAdapter(mActivity);
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);

                                    // Every field is read with getString, so one missing key
                                    // throws JSONException and shows the reload panel. Rows added
                                    // before that item stay in the adapter.
                                    String wifiId = json.getString(KEY.wifiId);
                                    String wifiSSID = json.getString(KEY.wifiSSID);
                                    String wifiPassword = json.getString(KEY.wifiPassword);
                                    String wifiType = json.getString(KEY.wifiType);
                                    String wifiLatitude = json.getString(KEY.wifiLatitude);
                                    String wifiLongitude = json.getString(KEY.wifiLongitude);
                                    String wifiAddress = json.getString(KEY.wifiAddress);
                                    String wifiUserCreate = json.getString(KEY.wifiUserCreate);
                                    String wifiUserUpdate = json.getString(KEY.wifiUserUpdate);
                                    String wifiTimeCreate = json.getString(KEY.wifiTimeCreate);
                                    String wifiTimeUpdate = json.getString(KEY.wifiTimeUpdate);
                                    String wifiDistance = json.getString(KEY.wifiDistance);

                                    wifiAdapter.add(new WifiItem(
                                            wifiId,
                                            wifiSSID,
                                            wifiPassword,
                                            wifiType,
                                            wifiLatitude,
                                            wifiLongitude,
                                            wifiAddress,
                                            wifiUserCreate,
                                            wifiUserUpdate,
                                            wifiTimeCreate,
                                            wifiTimeUpdate,
                                            wifiDistance));
                                }

                                wifiAdapter.notifyDataSetChanged();
                                // The adapter is attached only when it was just created. Appended
                                // pages need only the notify call above.
                                if (!isLoadMore) {
                                    lvData.setAdapter(wifiAdapter);
                                }

                                // The footer is added only while fewer than two footers are
                                // present. This keeps successive pages from adding it again.
                                if (lvDataNormal.getFooterViewsCount() < 2) {
                                    lvDataNormal.addFooterView(footerView, null, false);
                                }
                            } else {
                                // A missing response, or one whose result is not "1", removes the
                                // footer and turns off further paging.
                                lvDataNormal.removeFooterView(footerView);
                                isLoadMore = false;
                                isCanLoadMore = false;
                            }

                            // This check and the total check below run for any non-null response,
                            // whatever its result. If total is no more than perpage, everything
                            // fit on one page and the footer is removed. For example, total 8 with
                            // perpage 20 removes it.
                            if (jsonObject != null
                                    && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {

                                lvDataNormal.removeFooterView(footerView);
                            }

                            // A total of 0 detaches the adapter and shows the empty message in its
                            // place.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0) {
                                lvData.setAdapter(null);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }

                            // A null response shows the reload panel, whose button restarts from
                            // page 1.
                            if (jsonObject == null) {
                                rlReLoad.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            rlReLoad.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                        // The spinner is stopped only if it was shown. Its rotation is replaced
                        // with the R.anim.none animation before the button is hidden.
                        if (ibHeaderRight.getVisibility() == View.VISIBLE) {
                            ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));
                            ibHeaderRight.setVisibility(View.GONE);
                        }
                        // This ends the pull-to-refresh header state. isLoading is cleared last so
                        // that scroll paging can resume only after every view update.
                        lvData.onRefreshComplete();
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Each click first plays the click animation. The back button closes the dialog, and the
     * reload button restarts from page 1 with the spinner only when the device is online;
     * otherwise a no-internet toast is shown.
     */
    @Override
    public void onClick(View v) {
        AnimationController.vAnimationClick(v);
        switch (v.getId()) {
            case R.id.ibHeaderLeft:
                dismiss();
                break;
            case R.id.btReLoad:
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    isLoadMore = false;
                    isCanLoadMore = true;
                    currentPage = 1;
                    vInitData(true);
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
        }
    }

    /**
     * Looks up the AdView inside the dialog and loads a new ad request. The view is made visible
     * only once an ad has loaded.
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
        // Runs on every resume, so each resume sets a new listener and sends a new ad request
        // before resuming the view. getDialog() is available here because onCreateDialog has
        // already run.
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
        // Releases the ad view, if one was created, before the fragment is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
