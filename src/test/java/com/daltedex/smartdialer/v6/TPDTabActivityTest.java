/*
 * Checks the tab activity's startup state and switching through the tab bar, as seen through
 * SignalCenter, then opening and closing the left drawer. A click on an unselected tab emits on
 * tabSwitchSignal. A click on the tab already selected emits on tabDoubleClickSignal. The
 * discovery fragment reports its init only after it has first been shown.
 */
package com.daltedex.smartdialer.v6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.LinearLayout;

import com.daltedex.deepsleep.activity.MainDeepsleepFragment;
import com.daltedex.smartdialer.tools.PersonLeftDrawer;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TPDTabActivityTest extends AppTest {

    @Test
    public void tabBarSwitchesTheTabsAndTheSignalCenterDrivesThem() {
        TPDTabActivity activity = Robolectric.setupActivity(TPDTabActivity.class);
        TPDTabActivity.SignalCenter signals = activity.getSignalCenter();
        List<Integer> switches = new ArrayList<>();
        List<Integer> doubleClicks = new ArrayList<>();
        // Subscribing before the main looper idles catches emissions from tasks still pending
        // after setup.
        signals.tabSwitchSignal.subscribe(switches::add);
        signals.tabDoubleClickSignal.subscribe(doubleClicks::add);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // At startup the sleep tab is the starting one and is shown in tab_container, while
        // discovery is added but hidden and not yet initialised.
        assertEquals(TPDTabActivity.FRAGMENT_SLEEP, (int) signals.startingTabSignal.getValue());
        assertTrue(signals.initLeftDrawerSignal.hasValue());
        assertTrue(signals.phonepadInitFinishSignal.hasValue());
        Fragment sleep = activity.getSupportFragmentManager().findFragmentById(R.id.tab_container);
        assertTrue(sleep instanceof MainDeepsleepFragment && sleep.isVisible());
        TPDDiscoveryFragment discovery = (TPDDiscoveryFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_discovery");
        assertTrue(discovery.isHidden());
        assertFalse(signals.discoverFragmentInitFinishedSignal.getValue());

        LinearLayout tabBar = activity.findViewById(R.id.tab_bar);
        // Two buttons, indexed by FRAGMENT_SLEEP and FRAGMENT_DISCOVERY.
        assertEquals(2, tabBar.getChildCount());
        tabBar.getChildAt(TPDTabActivity.FRAGMENT_DISCOVERY).performClick();
        idle();
        assertEquals(List.of(TPDTabActivity.FRAGMENT_DISCOVERY), switches);
        assertTrue(discovery.isVisible() && discovery.isCurrentPage());
        assertTrue(sleep.isHidden());
        assertTrue(signals.discoverFragmentInitFinishedSignal.getValue());
        assertTrue(tabBar.getChildAt(TPDTabActivity.FRAGMENT_DISCOVERY).isSelected());

        tabBar.getChildAt(TPDTabActivity.FRAGMENT_DISCOVERY).performClick();
        assertEquals(List.of(TPDTabActivity.FRAGMENT_DISCOVERY), doubleClicks);
        tabBar.getChildAt(TPDTabActivity.FRAGMENT_SLEEP).performClick();
        idle();
        assertTrue(sleep.isVisible() && !discovery.isCurrentPage());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        PersonLeftDrawer leftDrawer = activity.findViewById(R.id.left_drawer);
        assertTrue(leftDrawer.finishInit);
        // The drawer has finished its init; passing false for animate opens it at once.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.closeLeftLayout();
        // The slide runs in computeScroll, frame by frame (Robolectric draws no frames itself).
        for (int frame = 0; frame < 60; frame++) {
            // Sixty steps of 16 ms move the clock 960 ms in all, with one computeScroll call after
            // each.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
