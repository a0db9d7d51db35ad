/*
 * Checks that the app's start has already started PollService before the test body runs, and that
 * TPDTabActivity opens with a visible MainDeepsleepFragment in its tab container.
 */
package com.tordabex.matrix_sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.daltedex.deepsleep.activity.MainDeepsleepFragment;
import com.daltedex.deepsleep.service.PollService;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void appStartsOnTheSleepTabWithPollServiceRunning() {
        // Reads the first service start the shadow application recorded, so PollService must be
        // the first service the start launched.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PollService.class.getName(), service.getComponent().getClassName());

        TPDTabActivity activity = Robolectric.setupActivity(TPDTabActivity.class);
        // setupActivity has taken the activity through resume, so the tab's fragment is already
        // attached.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(com.tordabex.matrix_sleep.R.id.tab_container);
        assertTrue(tab instanceof MainDeepsleepFragment);
        assertTrue(tab.isVisible());
    }
}
