/*
 * Tests the discovery tab against the stub DiscoveryRoutes server. It covers the living page and
 * badges that a server config adds, and a page chosen by an intent extra. It also covers the
 * profit and fortune-wheel entrances, and how many feed refreshes one double tap sends after the
 * fragment's view is recreated. Server state set in a test outlives it, so restoreServer resets
 * dianping_open and the profit58 experiment after each one.
 */
package com.daltedex.smartdialer.v6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.feedsNew.FeedsListStateEvent;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.touchlife.view.DiscoverTabsView;
import com.daltedex.smartdialer.v6.fortunewheel.FortuneWheelActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import stub.server.DiscoveryRoutes;

public class TPDDiscoveryFragmentTest extends AppTest {

    @After
    public void restoreServer() {
        // The values other tests expect: dianping_open hidden and the profit58 experiment set to
        // show.
        DiscoveryRoutes.setConfig("dianping_open", "hide");
        DiscoveryRoutes.setExperiment("experiment_switch_profit58", "show");
    }

    @Test
    public void serverConfigAddsTheLivingPageWithItsBadge() {
        DiscoveryRoutes.setConfig("dianping_open", "show");
        // This first start only fetches the config; waitFor holds until Controller returns the
        // fetched result.
        Robolectric.setupActivity(TPDTabActivity.class);
        waitFor(() -> "show".equals(Controller.getInst().getResult("dianping_open")));

        // The config holds from the next start.
        TPDTabActivity activity = Robolectric.setupActivity(TPDTabActivity.class);
        TPDDiscoveryFragment discovery = discovery(activity);
        View badge = discovery.getView().findViewById(R.id.badge2);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Tab bar children are indexed by the fragment constants, so FRAGMENT_DISCOVERY picks the
        // discovery button.
        TPDTabButton tabButton = (TPDTabButton) ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(TPDTabActivity.FRAGMENT_DISCOVERY);
        assertEquals(View.VISIBLE, tabButton.redDot.getVisibility());
        assertEquals("红包", tabButton.redDot.getText().toString());

        tabButton.performClick();
        idle();
        // Opening the tab clears the red dot, and INVISIBLE keeps its space in the button.
        assertEquals(View.INVISIBLE, tabButton.redDot.getVisibility());
        ViewPager pager = discovery.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup titles = (ViewGroup) ((DiscoverTabsView) discovery.getView().findViewById(R.id.custom_indicator)).getChildAt(0);
        assertEquals("推荐", ((TextView) titles.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("周边生活", ((TextView) titles.getChildAt(1).findViewById(R.id.title)).getText().toString());
        ListView news = discovery.getView().findViewById(R.id.feeds_list);
        // The feed list fills later, so waitFor holds until it has three items.
        waitFor(() -> news.getAdapter().getCount() == 3);
        // Signed out here, the profit entrance stays GONE; the third test shows it after login.
        assertEquals(View.GONE, discovery.getView().findViewById(R.id.profit58_entrance_iv).getVisibility());

        titles.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void discoveryPositionSelectsAPage() {
        DiscoveryRoutes.setConfig("dianping_open", "show");
        // The stored result pref is set along with the server config before the only start, so the
        // pager already has the second page that discovery_position 1 selects.
        PrefUtil.setKey("controller_result_dianping_open", "show");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TPDTabActivity.class).putExtra("discovery_position", 1);
        TPDTabActivity activity = Robolectric.buildActivity(TPDTabActivity.class, intent).setup().get();
        idle();
        assertTrue(discovery(activity).isCurrentPage());
        assertEquals(1, ((ViewPager) discovery(activity).getView().findViewById(R.id.viewpager)).getCurrentItem());
        // The activity marks on its own intent that the position was applied.
        assertTrue(activity.getIntent().getBooleanExtra("discovery_position_handled", false));
    }

    @Test
    public void entrancesOpenTheProfitPageAndTheFortuneWheel() {
        // Sign-in finishes before the activity starts, and only then is the profit entrance waited
        // for.
        AccountUtil.login(RuntimeEnvironment.getApplication(), "test");
        waitFor(AccountUtil::isLogged);
        TPDTabActivity activity = Robolectric.setupActivity(TPDTabActivity.class);
        ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(TPDTabActivity.FRAGMENT_DISCOVERY).performClick();
        View profit = discovery(activity).getView().findViewById(R.id.profit58_entrance_iv);
        waitFor(() -> profit.getVisibility() == View.VISIBLE);

        profit.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_URL_STRING").endsWith("_token=" + AccountUtil.getAuthToken()));
        discovery(activity).getView().findViewById(R.id.fortunewheel_entrance_iv).performClick();
        assertEquals(FortuneWheelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedViewRefreshesOncePerDoubleClick() {
        TPDTabActivity activity = Robolectric.setupActivity(TPDTabActivity.class);
        View tab = ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(TPDTabActivity.FRAGMENT_DISCOVERY);
        tab.performClick();
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching and attaching with commitNow recreates the fragment's view at once, while the
        // discovery tab stays selected, so the next tap counts as a double click.
        fm.beginTransaction().detach(discovery(activity)).commitNow();
        fm.beginTransaction().attach(discovery(activity)).commitNow();
        List<FeedsListStateEvent> refreshes = new ArrayList<>();
        // Subscribing only around that tap counts just the events it causes; exactly one means the
        // refresh is not repeated after the view was recreated.
        Subscription subscription = RxBus.getIns().toObservable(FeedsListStateEvent.class).subscribe(refreshes::add);
        tab.performClick();
        subscription.unsubscribe();
        assertEquals(1, refreshes.size());
    }

    private static TPDDiscoveryFragment discovery(TPDTabActivity activity) {
        return (TPDDiscoveryFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_discovery");
    }
}
