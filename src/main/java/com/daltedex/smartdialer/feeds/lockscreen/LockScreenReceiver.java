/*
 * Turns system broadcasts into lock screen work. Plugging in starts LockScreenService with a
 * charging status and, if the lock screen is enabled, sends the app's own ACTION_POWER_CONNECTED;
 * unplugging sends only ACTION_POWER_DISCONNECTED. Unlock is ignored, and any other action starts
 * the service with the status read from the sticky battery broadcast.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.daltedex.base.tplog.TLog;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * App-defined actions that LockScreenService's runtime receiver filters on; senders and that
     * filter both use these constants.
     */
    public static final String ACTION_POWER_CONNECTED =
            "com.tordabex.matrix_sleep.action.ACTION_POWER_CONNECTED";
    public static final String ACTION_POWER_DISCONNECTED =
            "com.tordabex.matrix_sleep.ACTION_POWER_DISCONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_POWER_CONNECTED:
                doPowerConnected(context);
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                doPowerDisConnected(context);
                break;
            case Intent.ACTION_USER_PRESENT:
                // Unlock is ignored
                break;
            default:
                doPowerUnknown(context);
        }
    }


    private void doPowerConnected(Context context) {
        LockScreenService.startService(context, LockScreenService.STATUS_CHARGE_IN);

        // LockScreenService.startService checks the same setting itself, so nothing happens here
        // while the lock screen is off.
        if (LockScreenSetting.getInstance().isLockScreenEnable()) {
            Intent connected = new Intent(ACTION_POWER_CONNECTED);
            context.sendBroadcast(connected);
        }
    }


    /**
     * Unlike the connected case, this path does not start the service; it only rebroadcasts.
     */
    private void doPowerDisConnected(Context context) {
        TLog.i("LockScreenConfig", "LockScreenReceiver---->doPowerConnected : ");
        if (LockScreenSetting.getInstance().isLockScreenEnable()) {
            Intent disConnected = new Intent(ACTION_POWER_DISCONNECTED);
            context.sendBroadcast(disConnected);
        }
    }

    /**
     * Reached for any action other than the three named cases, and it derives the charge status
     * from the current battery state.
     */
    private void doPowerUnknown(Context context) {
        TLog.i("LockScreenConfig", "LockScreenReceiver---->doPowerConnected : ");
        int status;
        if (isCharging(context)) {
            status = LockScreenService.STATUS_CHARGE_IN;
        } else {
            status = LockScreenService.STATUS_CHARGE_OUT;
        }
        LockScreenService.startService(context, status);
    }

    public static boolean isCharging(Context context) {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED without
        // subscribing; a null result means none is stored and is read as not charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null)
            return false;

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only CHARGING counts, so a FULL status or the -1 default both return false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING;

    }


}
