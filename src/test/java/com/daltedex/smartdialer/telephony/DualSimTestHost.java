/*
 * Sets up the simulated phone that the dual SIM tests run against, all through Robolectric shadows
 * on the test application. It provides SIM slots and subscriptions, a dialer answering
 * ACTION_DIAL, call log contents, and the broadcasts of one outgoing call. The methods write
 * shared shadow state and never reset it. A test calls them before starting the activity or
 * detector that reads that state, and calls callLog() again to replace rows.
 */
package com.daltedex.smartdialer.telephony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Arrays;

/** The phone around the dual-SIM screens, set through Robolectric's shadows. */
public class DualSimTestHost {
    /** slots: 1 or 2; each slot gets a ready SIM with subscription id slot index + 1. */
    public static void phone(int slots) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Phone count and active modem count are both set to the slot count so the two agree.
        shadowOf(tm).setPhoneCount(slots);
        shadowOf(tm).setActiveModemCount(slots);
        SubscriptionInfoBuilder[] subs = new SubscriptionInfoBuilder[slots];
        for (int i = 0; i < slots; i++) {
            // Every slot is marked ready, and slot i gets subscription id i + 1, so two slots give
            // ids 1 and 2.
            shadowOf(tm).setSimState(i, TelephonyManager.SIM_STATE_READY);
            subs[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i);
        }
        // Sets the active subscription list to exactly these, so a later phone(1) leaves a single
        // subscription.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                Arrays.stream(subs).map(SubscriptionInfoBuilder::buildSubscriptionInfo).toArray(android.telephony.SubscriptionInfo[]::new));
    }

    /** The stock dialer, answering ACTION_DIAL. */
    public static void dialer() throws Exception {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the component together with a DEFAULT-category ACTION_DIAL filter lets a
        // dial intent resolve to it.
        pm.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(dialer, filter);
    }

    /** The call log: rows {number, type, SIM id}, newest first. */
    public static void callLog(Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        // The column order matches each row: number, then type, then the SIM id under
        // subscription_id.
        cursor.setColumnNames(Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, "subscription_id"));
        cursor.setResults(rows);
        // Queries on the call log URI get this cursor until it is set again.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, cursor);
    }

    /** The broadcasts of one outgoing call to number from the SIM in slot (0|1), up to its hang-up. */
    public static void call(String number, int slot) {
        Application app = RuntimeEnvironment.getApplication();
        // The slot extra rides on both the outgoing-call broadcast and the off-hook change. The
        // subscription extra is slot + 1, matching the ids that phone() assigns.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number).putExtra("slot", slot));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                .putExtra("slot", slot).putExtra("subscription", slot + 1));
        // The closing idle broadcast carries no slot; it marks the hang-up.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
    }
}
