/*
 * Wraps the system TelephonyManager and SubscriptionManager behind a lazily created process-wide
 * instance, turning their zero-based slot indexes into slots 1 and 2. The dual-SIM check needs API
 * 23, per-slot SIM state needs API 26 and subscription ids need API 22; below those, calls fall
 * back to single-SIM answers or -1. The instance also owns the one DualSimDetector.
 */
package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.model.ModelManager;

/** The phone's SIM slots as the system reports them. Slots are numbered 1 and 2. */
public class TPTelephonyManager {
    private static final String TAG = "TPTelephonyManager";
    private static TPTelephonyManager sInstance;
    private final DualSimDetector mDetector = new DualSimDetector();

    public static synchronized TPTelephonyManager getInstance() {
        if (sInstance == null) {
            sInstance = new TPTelephonyManager();
        }
        return sInstance;
    }

    private TelephonyManager tm() {
        return (TelephonyManager) ModelManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isDualSimPhone() {
        TelephonyManager tm = tm();
        return tm != null && Build.VERSION.SDK_INT >= 23 && tm.getPhoneCount() >= 2;
    }

    /** Bit 1: SIM 1 ready, bit 2: SIM 2 ready (3: both). */
    public int getReadySim() {
        TelephonyManager tm = tm();
        if (tm == null) {
            return 0;
        }
        // Single-SIM phones and pre-26 devices report only the default SIM, as 1 when it is ready.
        if (!isDualSimPhone() || Build.VERSION.SDK_INT < 26) {
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
        }
        int ready = 0;
        for (int slot = 1; slot <= 2; slot++) {
            if (tm.getSimState(slot - 1) == TelephonyManager.SIM_STATE_READY) {
                // Slot 1 sets bit value 1 and slot 2 sets bit value 2, so two ready SIMs give 1|2
                // = 3.
                ready |= slot;
            }
        }
        return ready;
    }

    /** The subscription id of the SIM in slot 1 or 2, below 0 when the slot is empty. */
    public int getSubscriberId(int slot) {
        // Below API 22 there is no SubscriptionManager, so every slot looks empty.
        if (Build.VERSION.SDK_INT < 22) {
            return -1;
        }
        try {
            SubscriptionInfo info = SubscriptionManager.from(ModelManager.getContext())
                    .getActiveSubscriptionInfoForSimSlotIndex(slot - 1);
            return info == null ? -1 : info.getSubscriptionId();
        } catch (SecurityException e) {
            TLog.w(TAG, "no permission to read subscriptions: " + e);
            return -1;
        }
    }

    public DualSimDetector getDualSimDetector() {
        return mDetector;
    }
}
