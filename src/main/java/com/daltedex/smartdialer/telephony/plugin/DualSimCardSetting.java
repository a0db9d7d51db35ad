/*
 * Builds a dual-SIM settings screen where the user can switch to single-SIM mode, pick one of
 * several slot-index pairs for dual-SIM handling, open a cloud adapter screen and flip two saved
 * slot-reversal switches. onCreate first gets the telephony manager. It then has
 * initSolutionDialogStatus fill an ordered map from dialog labels to slot pairs, which the
 * solution dialog later reads together with the saved choice index. Every view click goes through
 * one listener that branches on the view id. Choices are saved through PrefUtil and applied
 * through DualSimTelephonySync before the screen finishes, and results from the feedback screen
 * can reopen the reverse or solution dialog.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.settingspage.SettingsListDialog;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTelephonySync;
import com.daltedex.smartdialer.telephony.TPTelephonyManager;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.widget.TDialog;
import com.daltedex.smartdialer.widget.TSwitch;
import com.daltedex.walkietalkie.R;

import java.util.LinkedHashMap;

public class DualSimCardSetting extends TSkinActivity {

    /**
     * Request code that onActivityResult checks before it reads the feedback type.
     */
    public final static int DUALSIM_FEEDBACK = 1;
    private TPTelephonyManager mTM = null;
    /**
     * Insertion order matters here: the solution dialog lists the keys in the order
     * initSolutionDialogStatus put them, with the origin pair first.
     */
    private LinkedHashMap<String, Pair<Integer, Integer>> mSolutionHashMap = new LinkedHashMap<String, Pair<Integer, Integer>>();
    private FuncBarSecondaryView mFuncBarSecondaryView;
    private TSwitch mReverseCallSlot;
    private TSwitch mReverseLogSlot;
    private String[] mSolutionDialogItems;
    /**
     * Slot pair parsed from the saved origin info; initSolutionDialogStatus always stores it as
     * the first map entry.
     */
    private Pair<Integer, Integer> mDefaultSlotStatus;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.funcbar_back) {
                finish();
            } else if (id == com.daltedex.feedsnews.R.id.funcbar_right) {
                TextView title = (TextView) mFuncBarSecondaryView.findViewById(com.daltedex.feedsnews.R.id.funcbar_title);
                title.setText(com.tordabex.matrix_sleep.R.string.dualsim_reidentify_main_title);
                mFuncBarSecondaryView.findViewById(com.daltedex.feedsnews.R.id.funcbar_right).setVisibility(View.GONE);
                DualSimCardSetting.this.findViewById(com.tordabex.matrix_sleep.R.id.shadow).setVisibility(View.GONE);
                DualSimCardSetting.this.findViewById(com.tordabex.matrix_sleep.R.id.cloud_background).setOnClickListener(mClickListener);
                DualSimCardSetting.this.findViewById(com.tordabex.matrix_sleep.R.id.dualsim_singlecard_action).setOnClickListener(mClickListener);
            } else {
                switch (id) {
                    // Opens the cloud adapter screen without asking for a result.
                    case com.tordabex.matrix_sleep.R.id.cloud_background:
                        Intent in = new Intent(DualSimCardSetting.this, DualSimCardAdapterCloud.class);
                        DualSimCardSetting.this.startActivity(in);
                        break;
                    case com.tordabex.matrix_sleep.R.id.dualsim_singlecard_action:
                        createReverseDialog();
                        // Opens the single-SIM confirmation, then records a usage stat.
                        StatRecorder.record("path_dial_setting", "dualsim_singlecard", 1);
                        break;
                    case com.tordabex.matrix_sleep.R.id.dualsim_other_solution: {
                        String title = DualSimCardSetting.this.getResources().getString(com.tordabex.matrix_sleep.R.string.dualsim_other_solution_title);
                        final SettingsListDialog dialog = new SettingsListDialog(DualSimCardSetting.this);
                        // The saved choice index falls back to 0 when it is out of range; for
                        // example, a stored 3 with only three items listed selects the first item.
                        int index = PrefUtil.getKeyInt("dsi_solution_index", 0);
                        String[] items = mSolutionHashMap.keySet().toArray(new String[mSolutionHashMap.keySet().size()]);

                        if (index < 0 || index >= items.length) {
                            index = 0;
                        }
                        String defaultItem = items[index];
                        dialog.show(title, items, defaultItem, null, new SettingsListDialog.DialogClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Saves the chosen position and uses the label at that position in
                                // mSolutionDialogItems to look up its slot pair.
                                PrefUtil.setKey("dsi_solution_index", which);
                                Pair<Integer, Integer> pair = mSolutionHashMap.get(mSolutionDialogItems[which]);
                                // Starts from the current local dual-SIM info. If none is saved,
                                // or parsing fails (the failure is logged), a fresh DualSimInfo is
                                // used, and only its slot fields are set below.
                                String infoString = PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", "<dual-empty>");
                                DualSimInfo dualSimInfo = new DualSimInfo();
                                if (!"<dual-empty>".equals(infoString)) {
                                    try {
                                        dualSimInfo = DualSimInfo.loadFromString(infoString);
                                    } catch (DualSimInfo.DSIFormatException e) {
                                        TLog.printStackTrace(e);
                                    }
                                }
                                dualSimInfo.slotOne = pair.first;
                                dualSimInfo.slotTwo = pair.second;
                                // -1 is the fallback when no SIM mode has been stored.
                                final int simMode = PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1);
                                dialog.dismiss();
                                final DualSimInfo finalInfo = dualSimInfo;
                                // The mode is applied and the screen closed 100 ms after the
                                // dialog is dismissed, on the UI thread.
                                UiThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DualSimTelephonySync.applyDualSimMode(DualSimCardSetting.this, simMode, finalInfo);
                                        finish();
                                    }
                                }, 100);

                            }
                        });
                        break;
                    }
                    case com.tordabex.matrix_sleep.R.id.reverse_call_slot:
                    case com.tordabex.matrix_sleep.R.id.reverse_call_slot_btn:
                        // The row and the switch share one case, so tapping either one toggles the
                        // switch and then saves and records its new checked state.
                        mReverseCallSlot.toggle();
                        PrefUtil.setKey("dualsim_reverse_callslot", mReverseCallSlot.isChecked());
                        StatRecorder.record("path_dial_setting", "reverse_slot", mReverseCallSlot.isChecked());
                        break;
                    case com.tordabex.matrix_sleep.R.id.reverse_calllog_slot:
                    case com.tordabex.matrix_sleep.R.id.reverse_log_slot_btn:
                        mReverseLogSlot.toggle();
                        PrefUtil.setKey("dualsim_reverse_logslot", mReverseLogSlot.isChecked());
                        StatRecorder.record("path_dial_setting", "reverse_calllog_slot", mReverseLogSlot.isChecked());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the feedback request reopens a dialog; other result codes or an
        // unknown type do nothing.
        if (requestCode == DUALSIM_FEEDBACK) {
            if (resultCode == RESULT_OK) {
                String type = data.getStringExtra(DualSimCardFeedback.FEEDBACK_TYPE);
                if (DualSimCardFeedback.FEEDBACK_TYPE_ONE.equals(type)) {
                    createReverseDialog();
                } else if (DualSimCardFeedback.FEEDBACK_TYPE_TWO.equals(type)) {
                    createDualsimSolutionDialog();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTM must be set before initSolutionDialogStatus runs, because that method reads
        // subscriber ids through it.
        mTM = TPTelephonyManager.getInstance();
        View view = LayoutInflater.from(this).inflate(com.tordabex.matrix_sleep.R.layout.scr_dualsimcardsetting, null);
        setContentView(view);
        mFuncBarSecondaryView = (FuncBarSecondaryView) this.findViewById(R.id.funcbar_secondary);
        mFuncBarSecondaryView.findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);
        TextView title = (TextView) mFuncBarSecondaryView.findViewById(com.daltedex.feedsnews.R.id.funcbar_title);
        title.setText(com.tordabex.matrix_sleep.R.string.dualsim_reidentify_main_title);
        mFuncBarSecondaryView.findViewById(com.daltedex.feedsnews.R.id.funcbar_right).setVisibility(View.GONE);
        // Fills mSolutionHashMap before any click can open the solution dialog, which reads from
        // it.
        initSolutionDialogStatus();
        addIndicator(com.tordabex.matrix_sleep.R.id.tv_indicator_one);
        addIndicator(com.tordabex.matrix_sleep.R.id.tv_indicator_two);
        findViewById(com.tordabex.matrix_sleep.R.id.cloud_layout).setVisibility(View.VISIBLE);
        findViewById(com.tordabex.matrix_sleep.R.id.cloud_background).setOnClickListener(mClickListener);
        findViewById(com.tordabex.matrix_sleep.R.id.dualsim_singlecard_action).setOnClickListener(mClickListener);
        findViewById(com.tordabex.matrix_sleep.R.id.dualsim_other_solution).setOnClickListener(mClickListener);

        findViewById(com.tordabex.matrix_sleep.R.id.reverse_call_slot).setOnClickListener(mClickListener);
        mReverseCallSlot = (TSwitch) findViewById(com.tordabex.matrix_sleep.R.id.reverse_call_slot_btn);
        mReverseCallSlot.setOnClickListener(mClickListener);
        // Restores each switch from the same key the click handler writes, defaulting to off.
        mReverseCallSlot.setChecked(PrefUtil.getKeyBoolean("dualsim_reverse_callslot", false));

        findViewById(com.tordabex.matrix_sleep.R.id.reverse_calllog_slot).setOnClickListener(mClickListener);
        mReverseLogSlot = (TSwitch) findViewById(com.tordabex.matrix_sleep.R.id.reverse_log_slot_btn);
        mReverseLogSlot.setOnClickListener(mClickListener);
        mReverseLogSlot.setChecked(PrefUtil.getKeyBoolean("dualsim_reverse_logslot", false));
    }

    private void addIndicator(int id)
    {
        // Shows an icon glyph in the app's icon typeface, colored from the current skin.
        TextView tvIndicator = ((TextView)findViewById(id));

        tvIndicator.setTypeface(TouchPalTypeface.ICON1_V6);
        tvIndicator.setText("K");

        SkinManager skinMan = SkinManager.getInst();
        int arrowColor = skinMan.getColor(com.tordabex.matrix_sleep.R.color.new_setting_page_arrow_right_textcolor);
        tvIndicator.setTextColor(arrowColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void createReverseDialog() {
        // The positive button switches to single-SIM mode and finishes the screen; the negative
        // button only closes the dialog.
        final TDialog dialog = TDialog.getDefaultDialog(this, 2, com.tordabex.matrix_sleep.R.string.dlg_standard_title, com.tordabex.matrix_sleep.R.string.dualsim_reverse);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DualSimTelephonySync.applySingleSimMode(DualSimCardSetting.this);
                PrefUtil.setKey("dualsim_dialog_show", true);
                PrefUtil.setKey("dualsim_reverse_flag", true);
                // Either swipe action that names a specific SIM slot is rewritten to plain
                // direct_call; other actions are left unchanged.
                SwapAndClick swapAndClick = new SwapAndClick();
                if ("direct_call_slot_one".equals(swapAndClick.getSwapLeftActionKey())
                        || "direct_call_slot_two".equals(swapAndClick.getSwapLeftActionKey())) {
                    swapAndClick.setSwapLeftActionKey("direct_call");
                }
                if ("direct_call_slot_one".equals(swapAndClick.getSwapRightActionKey())
                        || "direct_call_slot_two".equals(swapAndClick.getSwapRightActionKey())) {
                    swapAndClick.setSwapRightActionKey("direct_call");
                }
                DualSimCardSetting.this.finish();
            }
        });
        dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void createDualsimSolutionDialog() {
        // Informational only: its single positive button just dismisses it.
        TDialog dialog = TDialog.getDefaultDialog(this, 1, com.tordabex.matrix_sleep.R.string.dlg_standard_title, com.tordabex.matrix_sleep.R.string.dualsim_other_solution);
        dialog.setPositiveBtnText(getText(com.tordabex.matrix_sleep.R.string.default_app_tips_know));
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initSolutionDialogStatus() {
        // Copies the current local dual-SIM fields into dsi_origin_info only when that key is
        // empty, so later runs keep reading this first snapshot rather than the current local
        // fields.
        if (TextUtils.isEmpty(PrefUtil.getKeyString("dsi_origin_info", ""))) {
            PrefUtil.setKey("dsi_origin_info", PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", "<dual-empty>"));
        }
        // These labels become the map keys, so two equal resource strings would collapse into one
        // entry.
        mSolutionDialogItems = new String[] {
                DualSimCardSetting.this.getResources().getString(com.tordabex.matrix_sleep.R.string.dualsim_other_solution_item_one),
                DualSimCardSetting.this.getResources().getString(com.tordabex.matrix_sleep.R.string.dualsim_other_solution_item_two),
                DualSimCardSetting.this.getResources().getString(com.tordabex.matrix_sleep.R.string.dualsim_other_solution_item_three),
                DualSimCardSetting.this.getResources().getString(com.tordabex.matrix_sleep.R.string.dualsim_other_solution_item_four)};
        Pair<Integer, Integer> p01 = new Pair<Integer, Integer>(0, 1);
        Pair<Integer, Integer> p12 = new Pair<Integer, Integer>(1, 2);
        // HTC: (5, 11) as alternative, subscriber ids as extra; others: subscriber ids as alternative
        Pair<Integer, Integer> pHtcSub = null;
        Pair<Integer, Integer>  pAlt = null;
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && "HTC".equalsIgnoreCase(Build.MANUFACTURER.trim())) {
            pAlt = new Pair<>(5, 11);

            // Subscriber ids are used only when both are non-negative; otherwise that candidate
            // stays null.
            if ( mTM.getSubscriberId(1) >= 0 &&  mTM.getSubscriberId(2) >= 0) {
                pHtcSub = new Pair<>(mTM.getSubscriberId(1), mTM.getSubscriberId(2));
            }
        } else {
            if (mTM.getSubscriberId(1) >= 0 &&  mTM.getSubscriberId(2) >= 0) {
                pAlt = new Pair<>(mTM.getSubscriberId(1), mTM.getSubscriberId(2));
            }
        }

        String infoString = PrefUtil.getKeyString("dsi_origin_info", "<dual-empty>");
        DualSimInfo dualSimInfo = new DualSimInfo();
        if (!"<dual-empty>".equals(infoString)) {
            try {
                dualSimInfo = DualSimInfo.loadFromString(infoString);
            } catch (DualSimInfo.DSIFormatException e) {
                TLog.printStackTrace(e);
            }
        }
        // Entry 0 is always the origin pair; each branch below adds the other candidates, leaving
        // out the one the origin pair matched.
        mDefaultSlotStatus = new Pair<>(dualSimInfo.slotOne, dualSimInfo.slotTwo);
        mSolutionHashMap.put(mSolutionDialogItems[0], mDefaultSlotStatus);
        // For example, a device that is not HTC, with origin pair (1, 2) and subscriber ids 3 and
        // 4, takes the p12 branch. It gets label 0 → (1, 2), label 1 → (0, 1) and label 2 → (3,
        // 4), with no label 3 because pHtcSub is null.
        if (mDefaultSlotStatus.equals(p01)) {
            mSolutionHashMap.put(mSolutionDialogItems[1], p12);
            if (pAlt != null) {
                mSolutionHashMap.put(mSolutionDialogItems[2], pAlt);
            }
            if (pHtcSub != null) {
                mSolutionHashMap.put(mSolutionDialogItems[3], pHtcSub);
            }
        } else if (mDefaultSlotStatus.equals(p12)) {
            mSolutionHashMap.put(mSolutionDialogItems[1], p01);
            if (pAlt != null) {
                mSolutionHashMap.put(mSolutionDialogItems[2], pAlt);
            }
            if (pHtcSub != null) {
                mSolutionHashMap.put(mSolutionDialogItems[3], pHtcSub);
            }
        } else if (mDefaultSlotStatus.equals(pAlt)) {
            mSolutionHashMap.put(mSolutionDialogItems[1], p01);
            mSolutionHashMap.put(mSolutionDialogItems[2], p12);
            if (pHtcSub != null) {
                mSolutionHashMap.put(mSolutionDialogItems[3], pHtcSub);
            }
        } else if (mDefaultSlotStatus.equals(pHtcSub)) {
            mSolutionHashMap.put(mSolutionDialogItems[1], p01);
            mSolutionHashMap.put(mSolutionDialogItems[2], p12);
            if (pAlt != null) {
                mSolutionHashMap.put(mSolutionDialogItems[3], pAlt);
            }
        } else {
            // When the origin pair matches no candidate, both fixed pairs follow it, and the last
            // label takes pAlt, or pHtcSub only if pAlt is null.
            mSolutionHashMap.put(mSolutionDialogItems[1], p01);
            mSolutionHashMap.put(mSolutionDialogItems[2], p12);
            if (pAlt != null) {
                mSolutionHashMap.put(mSolutionDialogItems[3], pAlt);
            } else if (pHtcSub != null) {
                mSolutionHashMap.put(mSolutionDialogItems[3], pHtcSub);
            }
        }
    }
}
