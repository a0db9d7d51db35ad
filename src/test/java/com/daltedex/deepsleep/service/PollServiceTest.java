package com.daltedex.deepsleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PollServiceTest extends AppTest {

    @Test
    public void runsInTheForegroundWithAChannelAndSmallIcon() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        PollService service = Robolectric.buildService(PollService.class, started).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification.getSmallIcon());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }
}
