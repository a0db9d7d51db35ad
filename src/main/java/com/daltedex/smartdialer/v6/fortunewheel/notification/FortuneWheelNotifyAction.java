/*
 * Removes the fortune-wheel notification by the id FortuneWheelNotifyManager posts it under.
 * Nothing happens when that notification is not showing.
 */
package com.daltedex.smartdialer.v6.fortunewheel.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.daltedex.smartdialer.TPApplication;

public class FortuneWheelNotifyAction {

    public static void cancelNotification() {
        NotificationManager manager = (NotificationManager) TPApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(FortuneWheelNotifyManager.NOTIFICATION_ID);
    }
}
