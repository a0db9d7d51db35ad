/*
 * Opens NotificationActivity and checks its defaults: the sleep reminder on at 22:00, and the work
 * and wake reminders off at 10:00 and 08:00. Switch clicks and a time chosen in the picker must be
 * written through PrefUtil under their keys. The time is shown and saved as zero-padded HH:mm. The
 * toolbar back button finishes the activity.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NotificationActivityTest extends AppTest {

    @Test
    public void remindersShowTheirDefaultsAndSaveSwitchesAndTimes() {
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity activity = controller.get();
        SwitchCompat sleep = activity.findViewById(R.id.switch_sleep_music);
        SwitchCompat work = activity.findViewById(R.id.switch_work_music);
        SwitchCompat wake = activity.findViewById(R.id.switch_wake_music);
        assertTrue(sleep.isChecked());
        assertFalse(work.isChecked());
        assertFalse(wake.isChecked());
        TextView sleepTime = activity.findViewById(R.id.tv_sleep_music_time);
        assertEquals("22:00", sleepTime.getText().toString());
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.tv_work_time_music_time)).getText().toString());
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.tv_wake_up_music_time)).getText().toString());

        sleep.performClick();
        work.performClick();
        // Each default passed in is the opposite of the expected result. An assert can only pass
        // if the click really wrote the value.
        assertFalse(PrefUtil.getKeyBoolean("Notification_Sleep_Music_On", true));
        assertTrue(PrefUtil.getKeyBoolean("Notification_Work_Time_Music_On", false));

        sleepTime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 7 h 5 min must show and save "07:05", padded to two digits. The change is
        // applied only when the positive button is clicked.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", sleepTime.getText().toString());
        // The default "22:00" differs from the chosen time, so a match proves the time was saved.
        assertEquals("07:05", PrefUtil.getKeyString("Notification_Time_Sleep_Music_On", "22:00"));

        activity.findViewById(R.id.notification_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
