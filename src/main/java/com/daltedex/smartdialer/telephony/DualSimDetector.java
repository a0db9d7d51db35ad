package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.telephony.plugin.DualSimCardAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Checks of how this phone tells its SIMs apart; each check fills what it finds into a DualSimInfo. */
public class DualSimDetector {
    private static final String TAG = "DualSimDetector";
    private static final String CALL_LOG_SIM_COLUMN = "subscription_id"; // CallLog.Calls.PHONE_ACCOUNT_ID
    private static final String SIM_URI = "content://icc/adn/subId/";
    private static final int CALL_LOG_ROWS = 10;

    /**
     * The extras of the call broadcasts of the two test calls (SIM 1 first, then SIM 2): finds the
     * numeric extra that takes exactly two values, first the one of SIM 1.
     */
    public boolean detectDualSlotForManualTry(Context context, List<Bundle> callOutExtras, DualSimInfo info) {
        Map<String, List<Long>> values = new LinkedHashMap<String, List<Long>>();
        for (Bundle extras : callOutExtras) {
            List<String> keys = new ArrayList<String>(extras.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                Object value = extras.get(key);
                if (!(value instanceof Integer || value instanceof Long)) {
                    continue;
                }
                List<Long> seen = values.get(key);
                if (seen == null) {
                    seen = new ArrayList<Long>();
                    values.put(key, seen);
                }
                if (!seen.contains(((Number) value).longValue())) {
                    seen.add(((Number) value).longValue());
                }
            }
        }
        List<String> keys = new ArrayList<String>(values.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            List<Long> seen = values.get(key);
            if (seen.size() == 2) {
                info.slotKey = key;
                info.slotOne = seen.get(0).intValue();
                info.slotTwo = seen.get(1).intValue();
                TLog.d(TAG, "slot extra %s: %s", key, seen);
                return true;
            }
        }
        return false;
    }

    /** Both slots hold a SIM with its own subscription. */
    public boolean detectDualSimSubscriberId(Context context, DualSimInfo info) {
        TPTelephonyManager tm = TPTelephonyManager.getInstance();
        int one = tm.getSubscriberId(1);
        int two = tm.getSubscriberId(2);
        return one >= 0 && two >= 0 && one != two;
    }

    /**
     * The recent outgoing calls in the call log (manual: only those to the detecting number) were
     * made from two SIMs, at least perSim calls each; the older one is SIM 1.
     */
    public boolean detectDualSimIdFromCallLog(Context context, DualSimInfo info, int perSim, boolean manual) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CALL_LOG_SIM_COLUMN},
                    null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            for (int rows = 0; c != null && rows < CALL_LOG_ROWS && c.moveToNext(); rows++) {
                String id = c.getString(2);
                if (c.getInt(1) != CallLog.Calls.OUTGOING_TYPE || TextUtils.isEmpty(id)
                        || (manual && !DualSimCardAdapter.DETECTING_NUMBER.equals(c.getString(0)))) {
                    continue;
                }
                Integer count = counts.get(id);
                counts.put(id, count == null ? 1 : count + 1);
            }
        } catch (RuntimeException e) {
            TLog.w(TAG, "call log not readable: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        List<String> ids = new ArrayList<String>(counts.keySet());
        if (ids.size() < 2 || counts.get(ids.get(0)) < perSim || counts.get(ids.get(1)) < perSim) {
            return false;
        }
        info.logColumn = CALL_LOG_SIM_COLUMN;
        info.logOne = ids.get(1);
        info.logTwo = ids.get(0);
        return true;
    }

    /** Each SIM has its own contacts uri. */
    public boolean detectDualSimUri(Context context, DualSimInfo info) {
        TPTelephonyManager tm = TPTelephonyManager.getInstance();
        int one = tm.getSubscriberId(1);
        int two = tm.getSubscriberId(2);
        if (one < 0 || two < 0 || !canQuery(context, SIM_URI + one) || !canQuery(context, SIM_URI + two)) {
            return false;
        }
        info.uri = SIM_URI;
        return true;
    }

    private boolean canQuery(Context context, String uri) {
        try {
            Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (c != null) {
                c.close();
                return true;
            }
        } catch (RuntimeException e) {
            TLog.w(TAG, uri + " not readable: " + e);
        }
        return false;
    }

    /**
     * The SIM mode info gives on this phone: 0 unusable, 1 single SIM (checkPhone: the phone has
     * one slot), 2 dual SIM, 3 dual SIM with per-SIM uris.
     */
    public int verifyDualInfo(Context context, DualSimInfo info, boolean checkPhone) {
        if (info == null || TextUtils.isEmpty(info.slotKey) || info.slotOne == info.slotTwo) {
            return 0;
        }
        if (checkPhone && !TPTelephonyManager.getInstance().isDualSimPhone()) {
            return DualSimTelephonySync.MODE_SINGLE;
        }
        if (!TextUtils.isEmpty(info.uri) && detectDualSimUri(context, new DualSimInfo())) {
            return DualSimTelephonySync.MODE_DUAL_URI;
        }
        return DualSimTelephonySync.MODE_DUAL;
    }
}
