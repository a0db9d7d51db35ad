package com.daltedex.smartdialer.utils.touchlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.utils.IntentUtil;

/**
 * The permanent notification (an ongoing entry into the app) and the floating message bar, each
 * turned on or off by the user; the choice is kept in its pref.
 */
public class TouchLibUtilNoticePermanent {

    public static final int NOTIFICATION_ID = 0x7E01;
    private static final String CHANNEL_ID = "notice_permanent";

    public static void setNotificatinStatus(boolean on, Context context) {
        PrefUtil.setKey("message_constant_notification_switch", on);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!on) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notice_permanent_channel), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent open = PendingIntent.getActivity(context, NOTIFICATION_ID,
                IntentUtil.getStartupIntentClearTop(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notice_permanent_text))
                .setContentIntent(open)
                .setOngoing(true)
                .build());
    }

    /** The floating bar shows new messages over other apps while this pref is on. */
    public static void setFloatingBarStatus(boolean on) {
        PrefUtil.setKey("message_floating_window_switch", on);
    }
}
