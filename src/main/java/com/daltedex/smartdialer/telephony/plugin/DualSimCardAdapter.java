/*
 * Runs a two-call guided test that works out how the phone's two SIM slots behave and stores the
 * result. Pressing the step-one and step-two buttons opens a dialler with a test number and moves
 * mSteps from 1 to 3. Meanwhile CallOutAnalyzer collects the extras of outgoing-call and off-hook
 * broadcasts into callOutBundles. After the second call, the phone's return to idle schedules
 * ScanEnv, which runs the detector checks and moves mSteps past 3. processStep then shows either
 * success, where it applies the dual-SIM mode and closes, or failure with a feedback link; a
 * 30-second timer at step 3 forces failure if no result arrives.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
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
import com.daltedex.smartdialer.telephony.CMHtcT328PhoneStateListener;
import com.daltedex.smartdialer.telephony.DualSimDetector;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTelephonySync;
import com.daltedex.smartdialer.telephony.TPTelephonyManager;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.widget.TDialog;
import com.daltedex.walkietalkie.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DualSimCardAdapter extends TSkinActivity {
    /**
     * Log tag used by the step-3 timeout message in processStep.
     */
    private static final String TAG = "DualSim-Adapter";

    /**
     * Extras of each outgoing-call or off-hook broadcast, in arrival order; a repeated broadcast
     * adds another entry, and ScanEnv hands the whole list to the detector's manual slot check.
     */
    private List<Bundle> callOutBundles = new ArrayList<Bundle>();
    /**
     * One instance is registered in onCreate and the same instance is unregistered in onDestroy,
     * so it must not be replaced.
     */
    private final CallOutAnalyzer mCallOutAnalyzer = new CallOutAnalyzer();
    /**
     * Put into the tel: URI of the dial intent built by fillIntent, so the user dials this number
     * from each slot.
     */
    public final static String DETECTING_NUMBER = "54321";
    public final static String ACTION_DUALSIM_ADAPTER_HTC_SIM2 = "action_dualsim_adapter_htc_sim2";
    public final static String FROM_DIALOG = "from_dialog";

    /**
     * mScrSteps holds the dial buttons for steps 1 and 2, and mScrProcess holds the progress and
     * result views from step 3 on; processStep switches between them.
     */
    private View mScrSteps;
    private View mDialSim1;
    private View mDialSim2;

    private View mFeedback;
    private View mScrProcess;
    private TextView mMainTitle;
    private TextView mSubTitle;
    private View mCloudSection;
    private ImageView mImage;
    /**
     * Held so the result screen can stop the spinner started at step 3; stays null if step 3 was
     * never drawn.
     */
    private Animation mCycleAnimation;

    private TextView tvStep1Hint1;
    private TextView tvStep1Hint2;
    private TextView tvStep2Hint1;
    private TextView tvStep2Hint2;

    private DualSimCardAdapterGuide mGuide;
    /**
     * Screen state: 1 is dial from the first slot, 2 is dial from the second, 3 is scanning, and
     * any value above 3 shows the result; onCreate sets it to 1, and the call buttons, ScanEnv and
     * the timeout advance it.
     */
    private int mSteps = -1;
    /**
     * Set by a successful scan to 3 when the URI check also passed and to 2 otherwise, then passed
     * to DualSimTelephonySync.applyDualSimMode.
     */
    private int mMode = -1;
    /**
     * Becomes true when the step-two button is pressed; the receiver starts a scan only on an idle
     * state seen after that.
     */
    private boolean mFinishCall = false;
    /**
     * Result shown by processStep's default branch; the timeout forces it to false.
     */
    private boolean mSuccessful = false;
    /**
     * Filled only by a successful scan; the success screen also requires it to be non-null.
     */
    private DualSimInfo mInfo = null;


    /**
     * True between onResume and onPause. If the result arrives while paused, the success branch
     * skips its toast and delayed apply, and the processStep call in onResume runs that branch
     * again once the activity returns.
     */
    private boolean mWindowsFocus = true;

    private CMHtcT328PhoneStateListener mPhoneStateListener;

    private class ScanEnv extends TAsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final DualSimInfo info = new DualSimInfo();
            final Context context = getApplicationContext();

            DualSimDetector detector = new DualSimDetector();
            // All four checks run every time, because their results are stored before being
            // tested, so each one can fill info even when an earlier one fails.
            boolean passCheckDual = detector.detectDualSlotForManualTry(context, callOutBundles, info);
            boolean passCheckEnv = detector.detectDualSimSubscriberId(context, info);
            boolean passCheckCallLog = detector.detectDualSimIdFromCallLog(context, info, 1, true);
            boolean passCheckUri = detector.detectDualSimUri(context, info);

            // Success needs the slot, subscriber-id and call-log checks to pass, and the URI check
            // only chooses the mode. For example, true, true, true and false gives mMode 2 and
            // returns true; any false among the first three returns false and leaves mMode and
            // mInfo unchanged.
            if (passCheckDual && passCheckEnv && passCheckCallLog) {
                if (passCheckUri) {
                    mMode = 3;
                } else {
                    mMode = 2;
                }
                mInfo = info;
                StatRecorder.recordDualSim("dual_sim_manual_result", true);
                return Boolean.valueOf(true);
            }
            StatRecorder.recordDualSim("dual_sim_manual_result", false);
            return Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A result that arrives before scanning started is dropped. A result that arrives
            // after the timeout already moved to 4 still advances mSteps and redraws with this
            // outcome.
            if (mSteps < 3) return;
            mSteps++;
            mSuccessful = result;
            processStep();
        }
    }

    private class CallOutAnalyzer extends BroadcastReceiver {
        /**
         * Set when the scan is scheduled, so at most one scan is started per receiver.
         */
        private boolean scanned = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored entirely, including the guide advance below.
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            String action = intent.getAction();
            String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // An idle state after the second call schedules the scan 2000 ms later through
            // UiThreadExecutor. When the manufacturer string, lowercased with Locale.US, equals
            // htc, the scan task also detaches mPhoneStateListener.
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState) &&
                    mFinishCall && scanned == false) {
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ScanEnv().execute(new Void[0]);
                        final String manufacturer = Build.MANUFACTURER;
                        if (manufacturer.toLowerCase(Locale.US).equals("htc")) {
                            TelephonyManager tm = (TelephonyManager) getSystemService
                                    (Context.TELEPHONY_SERVICE);
                            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                    }
                }, 2000L);
                // Set now rather than inside the delayed runnable, so idle broadcasts during the
                // 2-second wait cannot schedule a second scan.
                scanned = true;
            } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action) ||
                    TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
                // Outgoing-call and off-hook extras are recorded the same way in both call phases;
                // idle broadcasts before the second call are not recorded at all.
                if (mFinishCall) {
                    callOutBundles.add(intent.getExtras());
                } else {
                    callOutBundles.add(intent.getExtras());
                }
            }
            // This check is separate from the branches above, so every outgoing-call broadcast
            // moves the guide on.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                mGuide.nextGuideView();
            }
        }
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Handles the title-bar back button and the feedback link shown on the failure screen.
            switch (id) {
                case R.id.funcbar_back:
                    // Up to and including step 3, the user must confirm leaving: the positive
                    // button returns to the startup screen and finishes, and the negative button
                    // only closes the dialog. Once a result is shown, it leaves at once.
                    if (mSteps <= 3) {
                        final TDialog dialog = TDialog.getDefaultDialog(
                                DualSimCardAdapter.this, 2,
                                com.tordabex.matrix_sleep.R.string.dlg_standard_title,
                                com.tordabex.matrix_sleep.R.string.dualsim_close_action);
                        dialog.setPositiveBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_positive);
                        dialog.setNegativeBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_negative);
                        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = IntentUtil
                                        .getStartupIntentClearTop(DualSimCardAdapter.this);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    } else {
                        Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapter.this);
                        startActivity(intent);
                        finish();
                    }
                    break;
                // Opens the feedback screen in place of this one.
                case com.tordabex.matrix_sleep.R.id.dual_sim_feedback_intent:
                    Intent intent = new Intent(DualSimCardAdapter.this, DualSimCardFeedback.class);
                    startActivity(intent);
                    finish();
            }
        }
    };

    private View.OnClickListener mCallBtnClickListener = new View.OnClickListener() {
        // Built on the first click and reused for the second, so both steps dial through the same
        // activity.
        private Intent mIntent = null;

        @Override
        public void onClick(View view) {
            if(mIntent == null) {
                mIntent = fillIntent();
            }
            startActivity(mIntent);

            // Step one only advances mSteps to 2 and changes the hint. The step-two button is
            // enabled by processStep, which onResume calls when the user comes back from the
            // dialler.
            if (view.getId() == com.tordabex.matrix_sleep.R.id.dualsim_step_one_action) {
                mSteps++;
                mGuide.showGuideView(1);
                View iv = findViewById(com.tordabex.matrix_sleep.R.id.dualsim_action_hint);
                ((TextView) iv).setText(com.tordabex.matrix_sleep.R.string.dualsim_action_hint2);
            } else {
                // Step two moves to 3 and arms the receiver's scan trigger; processStep then shows
                // the spinner and starts the timeout at once.
                mSteps++;
                mFinishCall = true;
                mGuide.showGuideView(2);
                processStep();
            }
        }

        // Prefers a known system dialer so the test number is dialled by the stock phone app
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private Intent fillIntent(){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);

            PackageManager pm = getPackageManager();
            // Asks for every activity that handles a plain ACTION_DIAL. The first one whose
            // activity class name starts with one of the fixed prefixes is targeted explicitly
            // with the test number, and the list's order decides which one that is.
            List<ResolveInfo> dialerApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for(ResolveInfo app:dialerApps){
                String packageName = app.activityInfo.packageName;
                String activityName= app.activityInfo.name;

                if (activityName.startsWith("com.android")
                        || activityName.startsWith("com.yulong.android.contacts.dial")
                        || activityName.startsWith("com.sonyericsson")
                        || activityName.startsWith("com.lenovo")
                        || activityName.startsWith("com.yulong")
                        || activityName.startsWith("com.google")
                        || activityName.startsWith("com.htc")
                        || activityName.startsWith("com.lewa")
                        || activityName.startsWith("com.yunos")
                        || activityName.startsWith("com.ontim")){
                    intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, activityName));
                    // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11 on, so older releases get
                    // the same flags without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }

                    intent.setAction(Intent.ACTION_DIAL);
                    Uri number = Uri.fromParts("tel", DETECTING_NUMBER, null);
                    intent.setData(number);
                    return intent;
                }
            }

            // When no activity matches a prefix, a plain dial intent opens whatever dialler
            // resolves, with no number and no flags.
            return new Intent(Intent.ACTION_DIAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(com.tordabex.matrix_sleep.R.layout.scr_dualsimcardadapter, null);
        setContentView(v);

        mScrSteps = findViewById(com.tordabex.matrix_sleep.R.id.dualsim_steps);
        mDialSim1 = mScrSteps.findViewById(com.tordabex.matrix_sleep.R.id.dualsim_step_one_action);
        mDialSim2 = mScrSteps.findViewById(com.tordabex.matrix_sleep.R.id.dualsim_step_two_action);
        mScrProcess = findViewById(com.tordabex.matrix_sleep.R.id.dualsim_process);
        mMainTitle = (TextView) mScrProcess.findViewById(com.tordabex.matrix_sleep
                .R.id.recognition_status);
        mSubTitle = (TextView) mScrProcess.findViewById(com.tordabex.matrix_sleep.R.id
                .recognition_desc);
        mCloudSection = mScrProcess.findViewById(com.tordabex.matrix_sleep.R.id.cloud_section);
        mImage = (ImageView) mScrProcess.findViewById(R.id.indicator);
        mFeedback = mScrProcess.findViewById(com.tordabex.matrix_sleep.R.id.dual_sim_feedback_intent);
        // Hidden until step 3; processStep makes it visible again.
        mScrProcess.setVisibility(View.GONE);

        mGuide = new DualSimCardAdapterGuide();

        mDialSim1.setOnClickListener(mCallBtnClickListener);
        mDialSim2.setOnClickListener(mCallBtnClickListener);
        FuncBarSecondaryView fb = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        fb.findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);
        mFeedback.setOnClickListener(mClickListener);
        tvStep1Hint1 = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.dualsim_step_one_hint1);
        tvStep1Hint2 = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.dualsim_step_one_hint2);
        tvStep2Hint1 = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.dualsim_step_two_hint1);
        tvStep2Hint2 = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.dualsim_step_two_hint2);
        tvStep1Hint1.setTextColor(getResources().getColorStateList(com.tordabex.matrix_sleep.R.color.dualsim_steps_hint1)) ;
        tvStep2Hint1.setTextColor(getResources().getColorStateList(com.tordabex.matrix_sleep.R.color.dualsim_steps_hint1)) ;
        tvStep1Hint2.setTextColor(getResources().getColorStateList(com.tordabex.matrix_sleep.R.color.dualsim_steps_hint2)) ;
        tvStep2Hint2.setTextColor(getResources().getColorStateList(com.tordabex.matrix_sleep.R.color.dualsim_steps_hint2)) ;

        // Starts every launch at step one with no call finished and no result.
        mFinishCall = false;
        mSuccessful = false;
        mSteps = 1;
        // Listens for outgoing calls and for phone-state changes, which carry the idle and
        // off-hook states the receiver uses.
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mCallOutAnalyzer, filter);

        StatRecorder.record("path_usage_sequence", "usage_id", "049");

    }

    @Override
    protected void onResume() {
        super.onResume();


        if(mGuide == null){
            mGuide = new DualSimCardAdapterGuide();
        }
        // The guide overlay is closed each time the activity regains the foreground, for example
        // on return from the dialler.
        mGuide.closeGuideView();




        mWindowsFocus = true;
        // Redraws the current step. At step 3 this also schedules another timeout, and at a
        // successful result it runs the delayed apply.
        processStep();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWindowsFocus = false;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title-bar back button: confirm up to step 3, leave directly after a
        // result.
        if (mSteps <= 3) {
            final TDialog dialog = TDialog.getDefaultDialog(
                    DualSimCardAdapter.this, 2,
                    com.tordabex.matrix_sleep.R.string.dlg_standard_title,
                    com.tordabex.matrix_sleep.R.string.dualsim_close_action);
            dialog.setPositiveBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_positive);
            dialog.setNegativeBtnText(com.tordabex.matrix_sleep.R.string.dualsim_close_action_negative);
            dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = IntentUtil
                            .getStartupIntentClearTop(DualSimCardAdapter.this);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        } else {
            Intent intent = IntentUtil.getStartupIntentClearTop(DualSimCardAdapter.this);
            startActivity(intent);
            finish();
        }
    }

    private void processStep() {
        // The step panel shows only for 1 and 2 and the process panel only for 3; the default
        // branch turns the process panel on again for results.
        mScrSteps.setVisibility((mSteps == 1 || mSteps == 2) ? View.VISIBLE : View.GONE);
        mScrProcess.setVisibility(mSteps == 3 ? View.VISIBLE : View.GONE);

        switch (mSteps) {
            case 1:
                // The hints and button of the current step are enabled, and those of the other
                // step are disabled.
                tvStep1Hint1.setEnabled(true);
                tvStep1Hint2.setEnabled(true);
                tvStep2Hint1.setEnabled(false);
                tvStep2Hint2.setEnabled(false);

                mDialSim1.setEnabled(true);
                mDialSim2.setEnabled(false);
                break;
            case 2:
                tvStep1Hint1.setEnabled(false);
                tvStep1Hint2.setEnabled(false);
                tvStep2Hint1.setEnabled(true);
                tvStep2Hint2.setEnabled(true);

                mDialSim1.setEnabled(false);
                mDialSim2.setEnabled(true);
                break;
            // After 30 seconds this runnable advances mSteps, marks the result failed and redraws,
            // unless a result is already shown (ScanEnv or an earlier timeout moved past step 3).
            case 3:
                // Each processStep call at step 3, including ones from onResume, schedules another
                // timer; only the first to fire while still at step 3 changes anything.
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mSteps != 3) return;
                        TLog.d(TAG, "timed out for manual detection");
                        mSteps++;
                        mSuccessful = false;
                        processStep();
                    }
                }, 30000L);
                findViewById(com.tordabex.matrix_sleep.R.id.shadow).setVisibility(View.GONE);
                findViewById(com.tordabex.matrix_sleep.R.id.dualsim_action_hint).setVisibility(View.GONE);
                findViewById(com.tordabex.matrix_sleep.R.id.dualsim_steps).setVisibility(View.GONE);
                mScrProcess.setVisibility(View.VISIBLE);
                mImage.setImageResource(com.tordabex.matrix_sleep.R.drawable.dual_sim_cloud_update);
                // The animation rotates about its own center, one full turn per 1000 ms. A repeat
                // count of INFINITE repeats it without end, and the linear interpolator keeps the speed
                // constant.
                RotateAnimation animation = new RotateAnimation(0, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(RotateAnimation.RESTART);
                animation.setDuration(1000L);
                animation.setInterpolator(new LinearInterpolator());
                mImage.setAnimation(animation);
                mCycleAnimation = animation;
                mCycleAnimation.start();
                mMainTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_adapter_process_manual);
                mSubTitle.setVisibility(View.GONE);
                // The cloud background cannot be clicked while the scan runs.
                mCloudSection.findViewById(com.tordabex.matrix_sleep.R.id.cloud_background).setClickable(false);
                break;
            default:
            {
                findViewById(com.tordabex.matrix_sleep.R.id.shadow).setVisibility(View.GONE);
                findViewById(com.tordabex.matrix_sleep.R.id.dualsim_action_hint).setVisibility(View.GONE);
                findViewById(com.tordabex.matrix_sleep.R.id.dualsim_steps).setVisibility(View.GONE);
                mScrProcess.setVisibility(View.VISIBLE);
                // The spinner exists only if step 3 was drawn earlier.
                if (mCycleAnimation != null) {
                    mCycleAnimation.cancel();
                }
                if (mSuccessful && mInfo != null) {
                    mImage.setImageResource(com.tordabex.matrix_sleep.R.drawable.dual_sim_cloud_complete);
                    // 54 dp becomes pixels through the screen density; at density 2.0 the image
                    // sits 108 px from the top.
                    setMarginForIndicatorImage(54);
                    mMainTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_adapter_success_title);
                    if (mWindowsFocus) {
                    ToastUtil.showMessage(this, getString(com.tordabex.matrix_sleep.R.string.dualsim_restart_toast), Toast
                            .LENGTH_LONG);
                    // One second later this applies the detected mode and closes the activity.
                    UiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DualSimTelephonySync.applyDualSimMode(DualSimCardAdapter.this, mMode, mInfo);
                            SwapAndClick sw = new SwapAndClick();
                            // A swipe action set to plain direct call is repointed to the
                            // first-slot direct call, separately for the left and right swipes.
                            if("direct_call".equals(sw.getSwapLeftActionKey())){
                                sw.setSwapLeftActionKey("direct_call_slot_one");
                            }
                            if("direct_call".equals(sw.getSwapRightActionKey())){
                                sw.setSwapRightActionKey("direct_call_slot_one");
                            }
                            // dial_style is reset to 0 only when it is not already 1, the phone
                            // reports dual SIM, and getReadySim returns 3.
                            if(PrefUtil.getKeyInt("dial_style", 0) != 1
                                    && TPTelephonyManager.getInstance().isDualSimPhone()
                                    && (TPTelephonyManager.getInstance().getReadySim() == 3)) {
                                PrefUtil.setKey("dial_style", 0);
                            }
                            // Sets the default card preference to 0 before closing.
                            PrefUtil.setKey("dualsim_default_card", 0);
                            finish();
                        }
                    }, 1000L);}
                } else {
                    // The failure screen shows the failed title, the alternative action text, the
                    // alternate section and the feedback link.
                    mMainTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_adapter_failed_title);
                    mSubTitle.setText(com.tordabex.matrix_sleep.R.string.dualsim_adapter_failed_action_alt);
                    mSubTitle.setVisibility(View.VISIBLE);
                    mImage.setImageResource(com.tordabex.matrix_sleep.R.drawable.dual_sim_cloud_sigh);
                    mScrProcess.findViewById(com.tordabex.matrix_sleep.R.id.recognition_alternate).setVisibility(View.VISIBLE);
                    mFeedback.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    private void setMarginForIndicatorImage(int marginDp) {
        // The image's layout params are replaced wholesale: wrap content, centered horizontally,
        // with only a top margin.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The dp value is converted by truncation, so 54 dp at density 2.75 gives 148.5, stored as
        // 148 px.
        int marginPx = (int) (marginDp * getResources().getDisplayMetrics().density);
        layoutParams.setMargins(0, marginPx, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the receiver registered in onCreate before the activity is torn down.
            unregisterReceiver(mCallOutAnalyzer);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }


        super.onDestroy();
    }
}
