/*
 * Checks the message reminder screen, whose switches write preferences. The reminder and news
 * switches also reach a server stub keyed by the auth token. setUp() clears the stub routes and
 * logs in first, because the screen's server calls need a token. That token is kept in mToken so
 * the test can query the stub. Server calls finish later, so tests wait with waitFor() until a
 * preference changes or the stub records the call. A second start() in the same test reads the
 * stored preferences back, showing which switches persist.
 */
package com.daltedex.smartdialer.settingspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.utils.touchlib.TouchLibUtilNoticePermanent;
import com.daltedex.smartdialer.widget.TSwitch;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.SettingsRoutes;

public class SettingsMessageReminderTest extends AppTest {

    /**
     * Token of the test login, used to look up what the stub recorded for this user.
     */
    private String mToken;

    @Before
    public void setUp() {
        // Clears banned ids and push flags left by an earlier test.
        SettingsRoutes.reset();
        AccountUtil.login(RuntimeEnvironment.getApplication(), "test");
        waitFor(AccountUtil::isLogged);
        mToken = AccountUtil.getAuthToken();
    }

    private static SettingsMessageReminder start() {
        return Robolectric.buildActivity(SettingsMessageReminder.class).setup().get();
    }

    private static TSwitch sw(SettingsMessageReminder activity, int id) {
        return (TSwitch) activity.findViewById(id);
    }

    @Test
    public void switchesKeepPrefsAndTalkToTheServer() {
        SettingsMessageReminder activity = start();
        // On open, the screen fetches the reminder status and stores it. The switch state is
        // checked only after that key exists.
        waitFor(() -> PrefUtil.containsKey("message_reminder_status"));
        assertTrue(sw(activity, R.id.message_reminder_switch).isChecked());

        // Turning the reminder off uploads a ban on all messages. The preference changes only once
        // that upload goes through, so the wait is on the preference.
        sw(activity, R.id.message_reminder_switch).performClick();
        waitFor(() -> !PrefUtil.getKeyBoolean("message_reminder_status", true));
        assertTrue(SettingsRoutes.bannedIds(mToken).contains("banned_all"));
        assertFalse(sw(activity, R.id.message_reminder_switch).isChecked());

        // The news switch writes its preference at once, while the push flag on the server follows
        // later. With news off, the accept-message container is hidden.
        sw(activity, R.id.news_notification_switch).performClick();
        assertFalse(PrefUtil.getKeyBoolean("news_notification_switch", true));
        waitFor(() -> Boolean.TRUE.equals(SettingsRoutes.isPushClosed(mToken)));
        assertEquals(View.GONE, activity.findViewById(R.id.accept_message_container).getVisibility());

        sw(activity, R.id.news_notification_switch).performClick();
        waitFor(() -> Boolean.FALSE.equals(SettingsRoutes.isPushClosed(mToken)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accept_message_container).getVisibility());

        // The ring and vibration switches only write preferences.
        sw(activity, R.id.message_ring_switch).performClick();
        sw(activity, R.id.message_vibration_switch).performClick();
        assertFalse(PrefUtil.getKeyBoolean("message_reminder_ring_on", true));
        assertFalse(PrefUtil.getKeyBoolean("message_reminder_vibration_on", true));

        // When on, this switch posts a notification under the fixed permanent id; turning it off
        // again removes that notification.
        sw(activity, R.id.message_constant_notification_switch).performClick();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(TouchLibUtilNoticePermanent.NOTIFICATION_ID));
        assertTrue(PrefUtil.getKeyBoolean("message_constant_notification_switch", false));
        sw(activity, R.id.message_constant_notification_switch).performClick();
        assertNull(shadowOf(nm).getNotification(TouchLibUtilNoticePermanent.NOTIFICATION_ID));

        sw(activity, R.id.message_floating_window_switch).performClick();
        assertTrue(PrefUtil.getKeyBoolean("message_floating_window_switch", false));

        // A new screen reads the stored switch states back.
        SettingsMessageReminder again = start();
        assertFalse(sw(again, R.id.message_reminder_switch).isChecked());
        assertFalse(sw(again, R.id.message_ring_switch).isChecked());
        assertTrue(sw(again, R.id.message_floating_window_switch).isChecked());
    }

    @Test
    public void serverBanFromElsewhere_hidesContainerWhenNewsIsOff() {
        // The ban is placed on the server before the screen opens, so the screen must pick it up
        // from its own fetch and show the reminder off.
        SettingsRoutes.bannedIds(mToken).add("banned_all");
        PrefUtil.setKey("news_notification_switch", false);
        SettingsMessageReminder activity = start();
        waitFor(() -> !PrefUtil.getKeyBoolean("message_reminder_status", true));
        assertFalse(sw(activity, R.id.message_reminder_switch).isChecked());
        // With news also off, the container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.accept_message_container).getVisibility());
    }

    @Test
    public void failedUploadKeepsThePref() {
        // Logged out, the reminder upload is expected to fail.
        AccountUtil.logout(RuntimeEnvironment.getApplication(), false);
        SettingsMessageReminder activity = start();
        sw(activity, R.id.message_reminder_switch).performClick();
        // There is no event to wait for, so the test waits a fixed 500 ms of wall time. The key
        // must still be absent, which means the true value read above comes from the default.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(PrefUtil.getKeyBoolean("message_reminder_status", true));
        assertFalse(PrefUtil.containsKey("message_reminder_status"));
    }
}
