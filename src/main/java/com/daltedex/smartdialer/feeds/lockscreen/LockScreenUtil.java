/*
 * Reads and writes the boolean pref lock_screen_open, which LockScreenSetting combines with the
 * server switch. openLockScreen and closeLockScreen both go through setOpen, which logs the
 * source, stores the value and records the source as a custom stat event. The class also reads the
 * plug state from the sticky battery broadcast and builds the one-item popup that closes the lock
 * screen from inside LockScreenActivity.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.R;

/** The user's lock-screen choice (on by default), opened or closed from a named source. */
public class LockScreenUtil {

    private static final String TAG = "LockScreenUtil";
    static final String PREF_LOCK_SCREEN_OPEN = "lock_screen_open";

    public static boolean isOpen() {
        return PrefUtil.getKeyBoolean(PREF_LOCK_SCREEN_OPEN, true);
    }

    public static void openLockScreen(String source) {
        setOpen(true, source);
    }

    public static void closeLockScreen(String source) {
        setOpen(false, source);
    }

    /** Whether the phone charges from a USB port (the sticky battery broadcast). */
    public static boolean isUSBConnected(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Only USB counts: AC or wireless plug values, and 0 for unplugged, all give false.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /** The menu of the lock screen's settings button: "turn the lock screen off", which also closes it. */
    public static void showDeletePopuWindow(final LockScreenActivity activity, View anchor) {
        TextView item = new TextView(activity);
        item.setText(R.string.lockscreen_close);
        item.setPadding(40, 30, 40, 30);
        item.setBackgroundColor(0xFFFFFFFF);
        item.setTextColor(0xFF333333);
        // -2 is WRAP_CONTENT for both sizes; focusable true lets the popup take the touches.
        final PopupWindow popup = new PopupWindow(item, -2, -2, true);
        popup.setOutsideTouchable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before finish, so it does not outlive the activity's
                // window.
                popup.dismiss();
                closeLockScreen("user_close_in_lockscreen");
                activity.finish();
            }
        });
        popup.showAsDropDown(anchor);
    }

    private static void setOpen(boolean open, String source) {
        TLog.i(TAG, "lock screen %s from %s", open ? "opened" : "closed", source);
        PrefUtil.setKey(PREF_LOCK_SCREEN_OPEN, open);
        // The source string itself becomes the stat event, e.g. user_close_in_lockscreen.
        LockScreenEventCollector.customEvent(source);
    }
}
