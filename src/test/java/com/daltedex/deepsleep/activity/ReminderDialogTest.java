/*
 * Drives the reminder path end to end: a polling pass over reminder preferences set to the current
 * minute should open the common dialog activity with the matching theme. The dialog's buttons
 * should then either start playback or close it. Each test turns the other reminder off first, so
 * only one reminder is due when dueReminder polls.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daltedex.deepsleep.bbase.NotificationSetPolling;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReminderDialogTest extends AppTest {

    /**
     * Turns one reminder on, sets its time to the current minute in HH:mm, runs one polling pass
     * and returns the next activity the application started, or null if it started none.
     */
    private static Intent dueReminder(String onKey, String timeKey) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        PrefUtil.setKey(onKey, true);
        PrefUtil.setKey(timeKey, new SimpleDateFormat("HH:mm").format(new Date()));
        new NotificationSetPolling(app).pollingAction();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sleepReminderOpensTheDialogWhosePlayNowStartsSleepMusic() {
        PrefUtil.setKey("Notification_Work_Time_Music_On", false);
        Intent intent = dueReminder("Notification_Sleep_Music_On", "Notification_Time_Sleep_Music_On");
        assertEquals(SMCommonDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SMCommonDialogActivity.SM_SLEEP_DIALOG, intent.getStringExtra(SMCommonDialogActivity.SM_Common_Theme));

        // setup takes the dialog through create, start and resume, so its views exist before they
        // are read and clicked.
        ActivityController<SMCommonDialogActivity> controller = Robolectric.buildActivity(SMCommonDialogActivity.class, intent).setup();
        SMCommonDialogActivity dialog = controller.get();
        assertEquals(dialog.getString(R.string.sm_dialog_content_sleep_time),
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Runs before the click, so the service intent read after it comes from the Play Now
        // button.
        PlayerActivityTest.drain();
        dialog.findViewById(R.id.btnPlayNow).performClick();
        assertEquals("SLEEP_PLAY", PlayerActivityTest.nextServiceIntent().getStringExtra("SERVICE_PLAY_TYPE"));
        // Play Now both starts sleep playback and finishes the dialog.
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();

        // once a day only
        new NotificationSetPolling(RuntimeEnvironment.getApplication()).pollingAction();
        // buildActivity does not queue a started activity, so null here means the second poll in
        // the same minute opened no dialog.
        assertEquals(null, shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void workReminderDialogShowsWorkTextsAndCloses() {
        PrefUtil.setKey("Notification_Sleep_Music_On", false);
        Intent intent = dueReminder("Notification_Work_Time_Music_On", "Notification_Time_Work_Time_Music_On");
        assertEquals(SMCommonDialogActivity.SM_WORK_DIALOG, intent.getStringExtra(SMCommonDialogActivity.SM_Common_Theme));
        ActivityController<SMCommonDialogActivity> controller = Robolectric.buildActivity(SMCommonDialogActivity.class, intent).setup();
        SMCommonDialogActivity dialog = controller.get();
        // The work theme changes the Play Now label as well as the content text.
        assertEquals(dialog.getString(R.string.sm_dialog_btn_text_work_time),
                ((TextView) dialog.findViewById(R.id.tvPlayNow)).getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();
    }
}
