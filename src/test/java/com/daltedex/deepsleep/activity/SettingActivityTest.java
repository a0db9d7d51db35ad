/*
 * Checks the settings screen's buttons and its delayed close: the reminder button opens the
 * notification screen, the like button opens a store page for the app's own package, and the
 * privacy button starts no activity. Back finishes the screen only after a delay.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingActivityTest extends AppTest {

    @Test
    public void settingsOpenRemindersAndTheStoreAndSlideOut() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();

        activity.findViewById(R.id.btn_notification).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_like_us).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is built from the running package name, so it follows whatever package the
        // app is built under.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        activity.findViewById(R.id.btn_privacy).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Back does not finish at once: the activity is still alive right after the key event and
        // is finishing only after 900 ms of idling.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        PlayerActivityTest.idleFor(900);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
