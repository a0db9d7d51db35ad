/*
 * Posts the fortune-wheel notification when both the user's pref switch and the system allow it,
 * through one lazily made shared instance. A tap opens FortuneWheelActivity marked as coming from
 * the notification, and the notification then disappears. FortuneWheelNotifyAction removes it
 * through the shared id.
 */
package com.daltedex.smartdialer.v6.fortunewheel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.v6.fortunewheel.FortuneWheelActivity;

/** The fortune-wheel notification: a tap opens the wheel. */
public class FortuneWheelNotifyManager {

    private static final String TAG = "FortuneWheelNotifyManager";
    static final int NOTIFICATION_ID = 0x7E02;
    private static final String CHANNEL_ID = "fortune_wheel";
    private static FortuneWheelNotifyManager sInst;

    /**
     * Synchronized so that two threads calling for the first time cannot make two instances.
     */
    public static synchronized FortuneWheelNotifyManager getInst() {
        if (sInst == null) {
            sInst = new FortuneWheelNotifyManager();
        }
        return sInst;
    }

    /** Shows the notification while the user's switch is on and the app may notify. */
    public void showNotificationOnCertainConditions() {
        Context context = TPApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The switch counts as on when it has never been set.
        if (!PrefUtil.getKeyBoolean("fortunewheel_setting_switch", true) || !manager.areNotificationsEnabled()) {
            TLog.i(TAG, "not shown: switch or notifications off");
            return;
        }
        // Channels exist only from Android O onward. Creating one again with the same id keeps the
        // user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.fortune_wheel_notify_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The application context is not an activity, so the intent needs NEW_TASK.
        // FLAG_UPDATE_CURRENT gives an existing pending intent with this request code the new
        // extras.
        PendingIntent open = PendingIntent.getActivity(context, NOTIFICATION_ID,
                FortuneWheelActivity.getStartIntent(context, true).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Posting under the same id replaces a notification that is still showing instead of
        // adding a second one.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(context.getString(R.string.fortune_wheel_notify_title))
                .setContentText(context.getString(R.string.fortune_wheel_notify_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
