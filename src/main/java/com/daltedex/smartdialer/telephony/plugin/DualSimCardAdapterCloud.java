/*
 * Runs a cloud lookup of this phone's dual SIM layout and applies it, falling back to the manual
 * adapter screen when the lookup fails or takes too long. onCreate registers a connectivity
 * receiver, binds the views and calls processNetwork. processNetwork either shows a no-network
 * panel or starts CloudDataDownload, and later broadcasts retry it only while mState is still
 * STAGE_CLOUD_NOT_STARTED. The task races a delayed UI-thread timeout through one AtomicBoolean,
 * so only one of them decides where the user goes. On success the mode is applied a second later,
 * from onPostExecute if the screen is in front, otherwise from onResume.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.telephony.DualSimCloudSyncResult;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTelephonySync;
import com.daltedex.smartdialer.telephony.TPTelephonyManager;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.widget.TDialog;
import com.daltedex.walkietalkie.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class DualSimCardAdapterCloud extends TSkinActivity {
    private TextView mMainTitle;
    private TextView mSubTitle;
    private ImageView mImage;
    private View mImgStartCloudSync;
    /**
     * Built once on the first online attempt that has seen no connectivity change, then reused; if
     * the lookup starts after a broadcast it is never created, which is why onPostExecute checks
     * it for null before cancelling.
     */
    private Animation mCycleAnimation;
    /**
     * Registered in onCreate and unregistered in onDestroy; each connectivity broadcast it
     * receives sets mChanged and retries processNetwork.
     */
    private final NetworkListener mNetworkListener = new NetworkListener();
    /**
     * True while the activity is resumed: set in onCreate and onResume, cleared in onPause and
     * onDestroy. The timeout and the success apply step act only when it is true, so neither
     * launches or applies anything while the screen is in the background.
     */
    private boolean mWindowsFocus = true;
    /**
     * Set once onPostExecute has handled any result; onResume checks it together with
     * STAGE_CLOUD_SUCCESS to apply a result that arrived while the screen was paused.
     */
    private boolean mFinished = false;
    /**
     * Set by the first connectivity broadcast. Afterwards the timeout scheduled by a new task
     * shortens from 10000 to 5000 ms, and processNetwork skips the rotation animation and the
     * ongoing title.
     */
    private boolean mChanged = false;
    /**
     * Written on the background thread only when verification passes and read on the UI thread
     * when applying; it stays null on any failure, which blocks both apply paths.
     */
    private DualSimInfo mInfo = null;
    /**
     * Holds the verifyResult value (2 or 3) that passed verification and is handed to
     * applyDualSimMode with mInfo; -1 until a lookup succeeds.
     */
    private int mMode = -1;
    /**
     * Values for mState. Setting STAGE_CLOUD_FAIL while the task runs, as the back actions do,
     * makes doInBackground report an interrupt instead of its own result.
     */
    private static final int STAGE_CLOUD_NOT_STARTED = 0;
    private static final int STAGE_CLOUD_ONGOING = 1;
    private static final int STAGE_CLOUD_FAIL = 2;
    private static final int STAGE_CLOUD_SUCCESS = 3;

    private static final String TAG = "DualSim-CloudActivity";

    private int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindowsFocus = true;
        final View v = LayoutInflater.from(this).inflate(com.tordabex.matrix_sleep.R.layout.scr_dualsimadaptercloud, null);
        setContentView(v);

        // Registered before processNetwork runs; every CONNECTIVITY_CHANGE broadcast then reaches
        // NetworkListener until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkListener, filter);

        bindView();
        // Must be NOT_STARTED before processNetwork, which returns at once for any other stage.
        mState = STAGE_CLOUD_NOT_STARTED;
        processNetwork();

        StatRecorder.record("path_usage_sequence", "usage_id", "047");
    }

    /**
     * Sends clicks from the back button, the cloud area and the three option rows to
     * mClickListener, and keeps the title, subtitle and indicator views for later updates.
     * mImgStartCloudSync is the cloud_background view, made unclickable once a lookup starts,
     * fails for lack of network or succeeds.
     */
    private void bindView() {
        FuncBarSecondaryView funcbar = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        View funcbarButton = funcbar.findViewById(R.id.funcbar_back);
        funcbarButton.setOnClickListener(mClickListener);

        View v = findViewById(com.tordabex.matrix_sleep.R.id.dual_sim_sync);
        View layout = v.findViewById(com.tordabex.matrix_sleep.R.id.cloud_background);
        layout.setOnClickListener(mClickListener);
        mImgStartCloudSync = layout;
        mMainTitle = (TextView) v.findViewById(com.tordabex.matrix_sleep.R.id.recognition_status);
        mSubTitle = (TextView) v.findViewById(com.tordabex.matrix_sleep.R.id.recognition_desc);
        mImage = (ImageView) v.findViewById(R.id.indicator);

        View tv;
        tv = v.findViewById(com.tordabex.matrix_sleep.R.id.dual_sim_offline_recognition);
        tv.setOnClickListener(mClickListener);

        tv = v.findViewById(com.tordabex.matrix_sleep.R.id.dual_sim_feedback_intent);
        tv.setOnClickListener(mClickListener);

        View iv = v.findViewById(com.tordabex.matrix_sleep.R.id.dual_sim_set_network);
        iv.setOnClickListener(mClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWindowsFocus = true;
        // Covers a success that onPostExecute saw while the activity was paused: that path skipped
        // applying because mWindowsFocus was false, so on return the same toast is shown and the
        // same apply-and-finish runnable is scheduled after 1000 ms.
        if (mFinished && mState == STAGE_CLOUD_SUCCESS && mInfo != null) {
            ToastUtil.showMessage(this, getString(com.tordabex.matrix_sleep.R.string.dualsim_restart_toast), Toast.LENGTH_LONG);

            UiThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Applies the cloud result, then rewrites any swipe action stored as plain
                    // direct_call to direct_call_slot_one.
                    DualSimTelephonySync.applyDualSimMode(DualSimCardAdapterCloud.this, mMode, mInfo);
                    SwapAndClick sw = new SwapAndClick();
                    if ("direct_call".equals(sw.getSwapLeftActionKey())) {
                        sw.setSwapLeftActionKey("direct_call_slot_one");
                    }

                    if ("direct_call".equals(sw.getSwapRightActionKey())) {
                        sw.setSwapRightActionKey("direct_call_slot_one");
                    }
                    // dial_style is reset to 0 only when it is not 1, the phone is dual-SIM and
                    // getReadySim() returns 3; dualsim_default_card is always set to 0 before the
                    // screen closes. The same steps run in onPostExecute.
                    if (PrefUtil.getKeyInt("dial_style", 0) != 1
                            && TPTelephonyManager.getInstance().isDualSimPhone()
                            && TPTelephonyManager.getInstance().getReadySim() == 3) {
                        PrefUtil.setKey("dial_style", 0);
                    }
                    PrefUtil.setKey("dualsim_default_card", 0);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWindowsFocus = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWindowsFocus = false;
        // Pairs with the registration in onCreate. A pending timeout can still run after this, but
        // with mWindowsFocus false it launches nothing.
        unregisterReceiver(mNetworkListener);
    }

    /**
     * Converts top from dp to pixels with the display density and gives the indicator new
     * wrap-content params centred horizontally, replacing any earlier params; with top 54 and
     * density 2.0 the margin is 108 px.
     */
    private void setMarginForIndicatorImage(int top){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginTop = (int)(top * this.getResources().getDisplayMetrics().density);
        lp.setMargins(0, marginTop, 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mImage.setLayoutParams(lp);
    }
    //Queries the cloud for this phone's dual SIM info
    private class CloudDataDownload extends TAsyncTask<Void, Boolean, DualSimCloudSyncResult> {
        /**
         * Whether the cloud data passed verification; set and read only inside doInBackground.
         */
        private boolean ret = false;
        /**
         * Shared by the timeout runnable and doInBackground: whichever calls compareAndSet(false,
         * true) first wins. The result is that either the timeout opens the manual screen or the
         * task reports its own result, never both.
         */
        private final AtomicBoolean interrupt = new AtomicBoolean(false);

        /**
         * Schedules the timeout on the UI thread, using mChanged as it is now: after 10000 ms, or
         * 5000 ms once a broadcast was seen. If the screen is in front and the task has not
         * claimed interrupt, it opens the manual adapter and clears dualsim_reverse_flag. If the
         * screen is paused at that moment the flag stays unclaimed and the task's result decides.
         */
        @Override
        protected void onPreExecute() {
            UiThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mWindowsFocus && interrupt.compareAndSet(false, true)) {
                        Intent it = new Intent(DualSimCardAdapterCloud.this, DualSimCardAdapter.class);
                        startActivity(it);
                        if (PrefUtil.getKeyBoolean("dualsim_reverse_flag",false)){
                            PrefUtil.setKey("dualsim_reverse_flag",false);
                        }
                    }
                }
            }, mChanged ? 5000 : 10000);
        }

        /**
         * Fetches the remote record: pair.first tells whether it came from a sync, and pair.second
         * holds a marker string or serialized info. "<single>" and "<dual-empty>" both count as
         * failure with different stats, and anything else is parsed and checked by the dual SIM
         * detector. A parse error is also a failure.
         */
        @Override
        protected DualSimCloudSyncResult doInBackground(Void... params) {
            Pair<Boolean, String> pair = DualSimTelephonySync.getRemoteDualSimInfo();
            boolean synced = pair.first;
            String infoString = pair.second;
            if (infoString.equals("<single>")) {
                ret = false;
                StatRecorder.recordDualSim("dual_sim_manual_cloud_result_single", true);
            } else if (infoString.equals("<dual-empty>")) {
                ret = false;
                StatRecorder.recordDualSim("dual_sim_manual_cloud_result", false);
            } else {
                try {
                    DualSimInfo info = DualSimInfo.loadFromString(infoString);
                    int verifyResult = TPTelephonyManager.getInstance().getDualSimDetector().verifyDualInfo(
                            DualSimCardAdapterCloud.this, info, true);
                    // Only verifyResult 2 or 3 counts as success, and that same value is kept as
                    // mMode.
                    ret = verifyResult == 2
                            || verifyResult == 3;
                    if (ret) {
                        StatRecorder.recordDualSim("dual_sim_manual_cloud_result", true);
                        mInfo = info;
                        mMode = verifyResult;
                        // When the record came from a sync, marks it synced and overwrites the
                        // stored cloud fields with the <dual-empty> marker.
                        if (synced) {
                            PrefUtil.setKey("DualSimSync-Synced", true);
                            PrefUtil.setKey("TelephonyManager-DSI-Cloud-Fields", "<dual-empty>");
                        }
                    } else {
                        StatRecorder.recordDualSim("dual_sim_manual_cloud_result", false);
                    }
                } catch (DualSimInfo.DSIFormatException e) {
                    TLog.printStackTrace(e);
                    ret = false;
                    StatRecorder.recordDualSim("dual_sim_manual_cloud_result", false);
                }
            }
            // A real result is reported only if the user has not backed out, which sets
            // STAGE_CLOUD_FAIL, and the timeout has not claimed interrupt first. Example: a 12 s
            // lookup with no broadcast, while the screen stays in front, loses to the 10 s timeout
            // and returns INTERRUPT, leaving the manual screen the timeout opened.
            if (mState != STAGE_CLOUD_FAIL && interrupt.compareAndSet(false, true)) {
                if (ret) {
                    return DualSimCloudSyncResult.GET_CLOUD_CONNECTOR_SUCESSED;
                } else {
                    return DualSimCloudSyncResult.GET_CLOUD_CONNECTOR_FAILED;
                }
            } else {
                return DualSimCloudSyncResult.GET_CLOUD_CONNECTOR_INTERRUPT;
            }
        }

        @Override
        protected void onPostExecute(DualSimCloudSyncResult result) {
            // Runs on the UI thread; every branch falls through to setting mFinished, which
            // onResume reads.
            TLog.e(TAG, "result is " + result);
            switch (result) {
                // Stops the rotation, shows the completion image and title, and blocks further
                // taps on the cloud area. The apply step runs here only while the screen is in
                // front; otherwise onResume runs it on return.
                case GET_CLOUD_CONNECTOR_SUCESSED:
                    mState = STAGE_CLOUD_SUCCESS;
                    if (mCycleAnimation != null) {
                        TLog.d("Junhao", "cancel halo animation");
                        mCycleAnimation.cancel();
                    }
                    mImage.setImageResource(com.tordabex.matrix_sleep.R.drawable.dual_sim_cloud_complete);
                    setMarginForIndicatorImage(54);

                    mMainTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_cloud_query_success_title);
                    mSubTitle.setVisibility(View.GONE);
                    mImgStartCloudSync.setClickable(false);

                    if (mWindowsFocus && mInfo != null) {
                        ToastUtil.showMessage(DualSimCardAdapterCloud.this, getString(com.tordabex.matrix_sleep.R.string.dualsim_restart_toast));
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                DualSimTelephonySync.applyDualSimMode(DualSimCardAdapterCloud.this, mMode, mInfo);
                                SwapAndClick sw = new SwapAndClick();
                                if ("direct_call".equals(sw.getSwapLeftActionKey())) {
                                    sw.setSwapLeftActionKey("direct_call_slot_one");
                                }

                                if ("direct_call".equals(sw.getSwapRightActionKey())) {
                                    sw.setSwapRightActionKey("direct_call_slot_one");
                                }
                                if (PrefUtil.getKeyInt("dial_style", 0) != 1
                                        && TPTelephonyManager.getInstance().isDualSimPhone()
                                        && TPTelephonyManager.getInstance().getReadySim() == 3) {
                                    PrefUtil.setKey("dial_style", 0);
                                }
                                PrefUtil.setKey("dualsim_default_card", 0);
                                finish();
                            }
                        }, 1000);
                    }
                    break;
                // The task won the race but verification failed, so it opens the manual adapter
                // itself, as the timeout would have.
                case GET_CLOUD_CONNECTOR_FAILED:
                    mState = STAGE_CLOUD_FAIL;
                    Intent it = new Intent(DualSimCardAdapterCloud.this, DualSimCardAdapter.class);
                    startActivity(it);
                    if (PrefUtil.getKeyBoolean("dualsim_reverse_flag",false)){
                        PrefUtil.setKey("dualsim_reverse_flag",false);
                    }
                    break;
                // The timeout or a back action already handled navigation, so only the stage
                // changes.
                case GET_CLOUD_CONNECTOR_INTERRUPT:
                    mState = STAGE_CLOUD_FAIL;
                    break;
                default:
                    break;
            }
            mFinished = true;
        }
    }
    //Change the view if network is not Available
    private void processNetwork() {
        // Returns unless no lookup has started, so repeated broadcasts start at most one task. The
        // offline branch leaves the stage at NOT_STARTED, so a later broadcast that finds a
        // network starts the lookup.
        if (mState != STAGE_CLOUD_NOT_STARTED) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            //Cloud Sync is not available.
            mImage.setImageResource(com.tordabex.matrix_sleep.R.drawable.dual_sim_cloud_network);
            setMarginForIndicatorImage(54);
            mMainTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_cloud_no_network);
            mSubTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_manual_action_alt);
            mImgStartCloudSync.setClickable(false);
            findViewById(com.tordabex.matrix_sleep.R.id.recognition_alternate).setVisibility(View.VISIBLE);
            findViewById(com.tordabex.matrix_sleep.R.id.dual_sim_no_network).setVisibility(View.VISIBLE);
            return;
        } else {
            // The stage becomes ONGOING before the task starts, so back presses ask for
            // confirmation and later broadcasts are ignored.
            mState = STAGE_CLOUD_ONGOING;
            mImage.setImageResource(com.tordabex.matrix_sleep.R.drawable.dual_sim_cloud_update);
            //set the timer to slide to the manual choosing Activity
            CloudDataDownload task = new CloudDataDownload();
            task.execute();

            // The indicator spins one full turn per 1000 ms around its centre at a steady rate and
            // repeats without end until onPostExecute cancels it on success.
            if (!mChanged) {
                mImage.setVisibility(View.VISIBLE);
                if (mCycleAnimation == null) {
                    RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                            0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
                    animation.setRepeatCount(RotateAnimation.INFINITE);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setDuration(1000);
                    animation.setInterpolator(new LinearInterpolator());
                    mCycleAnimation = animation;
                }
                mImage.setAnimation(mCycleAnimation);
                mCycleAnimation.start();
                mMainTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_cloud_ongoing_title);
                mImgStartCloudSync.setClickable(false);
            }

            // Clears dualsim_reverse_flag whenever a lookup starts, in the same way as each launch
            // of the manual adapter.
            if (PrefUtil.getKeyBoolean("dualsim_reverse_flag",false)){
                PrefUtil.setKey("dualsim_reverse_flag",false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a lookup runs, asks for confirmation first; the negative button only closes the
        // dialog and the lookup continues.
        if (mState == STAGE_CLOUD_ONGOING) {
            final TDialog dualSimDialog = TDialog.getDefaultDialog(this,
                    2,
                    com.tordabex.matrix_sleep.R.string.dlg_standard_title,
                    com.tordabex.matrix_sleep.R.string.dualsim_close_action);
            dualSimDialog.setPositiveBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_positive);
            dualSimDialog.setNegativeBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_negative);
            dualSimDialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
                    startActivity(intent);
                    dualSimDialog.dismiss();
                    // Leaving goes to the startup screen with a clear-top intent; STAGE_CLOUD_FAIL
                    // makes a still-running doInBackground return INTERRUPT, so no manual screen
                    // is opened afterwards.
                    mState = STAGE_CLOUD_FAIL;
                    finish();
                }
            });
            dualSimDialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dualSimDialog.dismiss();
                }
            });
            dualSimDialog.show();
        } else {
            Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
            startActivity(intent);
            mState = STAGE_CLOUD_FAIL;
            finish();
        }
    }

    //Network change listener
    public class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any CONNECTIVITY_CHANGE, whether the network came or went, marks mChanged and
            // retries processNetwork, which does nothing once a lookup has started.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                mChanged = true;
                processNetwork();
            }
        }

    }
    //OnCreate Buttons listener
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            Intent intent;
            // The back button is matched before the switch and behaves like onBackPressed,
            // including the confirmation while a lookup runs.
            if (viewId == R.id.funcbar_back) {
                if (mState == STAGE_CLOUD_ONGOING) {
                    final TDialog dualSimDialog = TDialog.getDefaultDialog(DualSimCardAdapterCloud.this,
                            2,
                            com.tordabex.matrix_sleep.R.string.dlg_standard_title,
                            com.tordabex.matrix_sleep.R.string.dualsim_close_action);
                    dualSimDialog.setPositiveBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_positive);
                    dualSimDialog.setNegativeBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_negative);
                    dualSimDialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
                            startActivity(intent);
                            dualSimDialog.dismiss();
                            mState = STAGE_CLOUD_FAIL;
                            finish();
                        }
                    });
                    dualSimDialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dualSimDialog.dismiss();
                        }
                    });
                    dualSimDialog.show();
                } else {
                    intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapterCloud.this);
                    startActivity(intent);
                    mState = STAGE_CLOUD_FAIL;
                    finish();
                }
                return;
            }
            switch (viewId) {
                case com.tordabex.matrix_sleep.R.id.dual_sim_set_network:
                    // Opens Wi-Fi settings only while offline; if no activity handles that screen,
                    // the ActivityNotFoundException is ignored and the tap does nothing.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        try {
                            intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // do nothing
                        }
                    }
                    break;
                case com.tordabex.matrix_sleep.R.id.dual_sim_offline_recognition:
                    // Switches to the manual adapter and closes this screen, clearing
                    // dualsim_reverse_flag as the other manual-adapter launches do.
                    intent = new Intent(DualSimCardAdapterCloud.this, DualSimCardAdapter.class);
                    startActivity(intent);
                    if (PrefUtil.getKeyBoolean("dualsim_reverse_flag",false)){
                        PrefUtil.setKey("dualsim_reverse_flag",false);
                    }
                    finish();
                    break;
                case com.tordabex.matrix_sleep.R.id.dual_sim_feedback_intent:
                    intent = new Intent(DualSimCardAdapterCloud.this, DualSimCardFeedback.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
