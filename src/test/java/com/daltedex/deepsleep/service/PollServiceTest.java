/*
 * Checks the service that polls reminder times. It must run in the foreground with a small icon on
 * a registered channel, poll every ten seconds, and start wake-up playback once when the wake-up
 * reminder is due.
 */
package com.daltedex.deepsleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltedex.dialer.base.pref.PrefUtil;

import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class PollServiceTest extends AppTest {

    @Test
    public void runsInTheForegroundWithAChannelAndSmallIcon() {
        // The first queued service start is taken as the PollService intent and used to build the
        // service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        PollService service = Robolectric.buildService(PollService.class, started).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification.getSmallIcon());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel named by the notification must exist in the notification manager, as
        // foreground notifications need a channel on newer Android versions.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void pollsEveryTenSecondsAndTheDueWakeUpReminderStartsWakeUpPlayback() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PollService.class, started).create().startCommand(0, 1);
        PrefUtil.setKey("Notification_Wake_Up_Music_On", true);
        // Due at the current minute, in the same HH:mm form the reminder times use.
        PrefUtil.setKey("Notification_Time_Wake_Up_Music_On", new SimpleDateFormat("HH:mm").format(new Date()));

        // Ten seconds of looper time lets one polling pass run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioListenService.class.getName(), play.getComponent().getClassName());
        assertEquals("WAKE_UP_PLAY", play.getStringExtra("SERVICE_PLAY_TYPE"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A second pass in the same minute starts nothing, so the reminder plays once.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
