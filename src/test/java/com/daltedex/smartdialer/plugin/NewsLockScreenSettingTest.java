package com.daltedex.smartdialer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenUtil;
import com.daltedex.smartdialer.widget.TSwitchNew;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests the lock screen settings page. The main switch opens or closes the lock screen and hides
 * the type row, and the type switch changes the stored status. Net changes are written as stat log
 * lines and shutdown counters, and the tests check them only after the page is destroyed. Each
 * test keeps an ActivityController so that pause, stop and destroy can be driven by hand. Stat
 * lines are read from the StatRecorder tag in ShadowLog, which is cleared before each test.
 */
public class NewsLockScreenSettingTest extends AppTest {

    @Before
    public void setUp() {
        // Without clearing, log lines from an earlier test could satisfy recorded().
        ShadowLog.clear();
    }

    /**
     * True if any StatRecorder line starts with the lock screen path and contains the event text;
     * because this is a substring check, "function_in_settings" matches every settings event.
     */
    private static boolean recorded(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatRecorder")) {
            if (item.msg.startsWith("path_lock_screen") && item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchesOpenOrCloseTheLockScreen_leavingRecordsTheChange() {
        ActivityController<NewsLockScreenSetting> controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        NewsLockScreenSetting activity = controller.get();
        TSwitchNew lock = (TSwitchNew) activity.findViewById(R.id.news_lockScreen_switch);
        TSwitchNew type = (TSwitchNew) activity.findViewById(R.id.news_lockScreen_type_switch);
        View typeContainer = activity.findViewById(R.id.LinearLayout_screen_lock_type);
        assertTrue(lock.isChecked());
        assertTrue(type.isChecked());
        assertEquals(View.VISIBLE, typeContainer.getVisibility());

        type.performClick();
        // Turning the type switch off stores status 2; the default 1 would come back only if the
        // key were absent.
        assertEquals(2, PrefUtil.getKeyInt("screen_lock_status", 1));
        lock.performClick();
        assertFalse(LockScreenUtil.isOpen());
        assertEquals(View.GONE, typeContainer.getVisibility());

        // Taken in seconds and before destroy, so the timestamp stored during destroy must be at
        // least this value.
        long before = System.currentTimeMillis() / 1000;
        // Stat lines and counters appear only on destroy, not when a switch is clicked.
        controller.pause().stop().destroy();
        assertTrue(recorded("native user_shutdown_function_in_settings"));
        assertEquals(1L, PrefUtil.getKeyLong("screen_lock_shutdown_times", 0L));
        assertTrue(PrefUtil.getKeyLong("screen_lock_last_shutdown_ts", 0L) >= before);

        // A fresh page reads the stored state, so both switches start off.
        controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        activity = controller.get();
        assertFalse(((TSwitchNew) activity.findViewById(R.id.news_lockScreen_switch)).isChecked());
        assertFalse(((TSwitchNew) activity.findViewById(R.id.news_lockScreen_type_switch)).isChecked());
        activity.findViewById(R.id.news_lockScreen_switch).performClick();
        assertTrue(LockScreenUtil.isOpen());
        controller.pause().stop().destroy();
        assertTrue(recorded("native user_active_function_in_settings"));
        // Turning the lock screen back on records the active event but leaves the shutdown count
        // at 1.
        assertEquals(1L, PrefUtil.getKeyLong("screen_lock_shutdown_times", 0L));
    }

    @Test
    public void closingAndReopeningInOneVisitRecordsNothing() {
        ActivityController<NewsLockScreenSetting> controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        View lock = controller.get().findViewById(R.id.news_lockScreen_switch);
        // Off then on within one visit is no net change: no event is logged and the counter key is
        // never written.
        lock.performClick();
        lock.performClick();
        controller.pause().stop().destroy();
        assertFalse(recorded("function_in_settings"));
        assertFalse(PrefUtil.containsKey("screen_lock_shutdown_times"));
    }

    @Test
    public void changingOnlyTheTypeRecordsTheNewType() {
        ActivityController<NewsLockScreenSetting> controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        controller.get().findViewById(R.id.news_lockScreen_type_switch).performClick();
        controller.pause().stop().destroy();
        // Type off gives type 2; the next visit turns it back on, giving type 1. The main switch
        // is never touched, so no shutdown event is logged.
        assertTrue(recorded("native user_turn_function_type_2_in_settings"));

        controller = Robolectric.buildActivity(NewsLockScreenSetting.class).setup();
        controller.get().findViewById(R.id.news_lockScreen_type_switch).performClick();
        controller.pause().stop().destroy();
        assertTrue(recorded("native user_turn_function_type_1_in_settings"));
        assertFalse(recorded("native user_shutdown_function_in_settings"));
    }
}
