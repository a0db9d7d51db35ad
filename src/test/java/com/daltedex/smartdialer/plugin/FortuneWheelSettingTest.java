package com.daltedex.smartdialer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.v6.fortunewheel.FortuneWheelActivity;
import com.daltedex.smartdialer.v6.fortunewheel.notification.FortuneWheelNotifyManager;
import com.daltedex.smartdialer.widget.TSwitchNew;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that the fortune wheel setting switch stores its preference and shows or removes the
 * notification that opens FortuneWheelActivity. It also checks that the notify manager posts
 * nothing while that preference is off or while notifications are blocked. Posted notifications
 * are read from Robolectric's shadow NotificationManager.
 */
public class FortuneWheelSettingTest extends AppTest {

    /**
     * Fetched on every call; the shadow behind it holds the notifications posted so far.
     */
    private static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void switchKeepsPrefAndShowsOrCancelsTheNotification() {
        FortuneWheelSetting activity = Robolectric.buildActivity(FortuneWheelSetting.class).setup().get();
        TSwitchNew sw = (TSwitchNew) activity.findViewById(R.id.checkbox_enable);
        assertTrue(sw.isChecked());

        sw.performClick();
        assertFalse(sw.isChecked());
        // Read with default true, so only a stored false passes this check.
        assertFalse(PrefUtil.getKeyBoolean("fortunewheel_setting_switch", true));
        assertEquals(0, shadowOf(nm()).getAllNotifications().size());

        sw.performClick();
        // Read with default false this time, so only a stored true passes.
        assertTrue(PrefUtil.getKeyBoolean("fortunewheel_setting_switch", false));
        // Switching on posts exactly one notification; its content intent must aim at the wheel
        // activity.
        Notification notification = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals(FortuneWheelActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        sw.performClick();
        // Switching off again must cancel that notification, not merely stop new ones.
        assertEquals(0, shadowOf(nm()).getAllNotifications().size());

        // The back button's id comes from another module's resources.
        activity.findViewById(com.daltedex.walkietalkie.R.id.funcbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNotificationWhileSwitchOffOrNotificationsBlocked() {
        // Each blocking condition is tried alone: first the switch off, then the switch on with
        // notifications disabled, so either one alone must stop the notification.
        PrefUtil.setKey("fortunewheel_setting_switch", false);
        FortuneWheelNotifyManager.getInst().showNotificationOnCertainConditions();
        assertEquals(0, shadowOf(nm()).getAllNotifications().size());

        PrefUtil.setKey("fortunewheel_setting_switch", true);
        shadowOf(nm()).setNotificationsEnabled(false);
        FortuneWheelNotifyManager.getInst().showNotificationOnCertainConditions();
        assertEquals(0, shadowOf(nm()).getAllNotifications().size());
    }
}
