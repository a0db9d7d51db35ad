/*
 * Drives the charging lock screen end to end on Robolectric. Power broadcasts start
 * LockScreenService and are echoed as the app's LockScreenReceiver actions. The service starts
 * LockScreenActivity when the screen turns off, and the activity shows the sleep player and closes
 * on an edge swipe. Further tests cover the offline case, the fate variant, and the ad page with
 * its impression and click reports to the stub server. Robolectric only records started activities
 * and services, so each test takes the recorded intent and builds the component from it.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.deepsleep.activity.ScreenLockFragment;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsad.item.DavinciItem;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import stub.server.DiscoveryRoutes;

public class LockScreenTest extends AppTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Earlier tests may leave recorded service starts, so they are cleared so that
        // getNextStartedService sees only this test's.
        shadowOf(mApp).clearStartedServices();
        // Deleting both keys returns the lock screen to its unset state, and the first test shows
        // that this state starts the service on power.
        PrefUtil.deleteKey(LockScreenUtil.PREF_LOCK_SCREEN_OPEN);
        PrefUtil.deleteKey("lockscreen_switch");
        // The player reads its track from the AudioDataProvider singleton, so a track with a
        // stub-server banner is set here and cleared in tearDown.
        PlayerListBean.MusicsBean bean = new PlayerListBean.MusicsBean();
        bean.setTitle("雨声");
        bean.setBanner_url(SERVER.url() + "/media/rain_banner.png");
        AudioDataProvider.getInstance().setMusicsBean(bean);
    }

    @After
    public void tearDown() {
        AudioDataProvider.getInstance().setMusicsBean(null);
    }

    private Intent startedLockScreen(Class<?> cls) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // The intent is checked for the expected class and returned, so the activity can be built
        // with the extras it was started with.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void powerBroadcastsStartTheServiceAndTellTheApp() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        // The -1 default makes a missing extra fail rather than match.
        assertEquals(LockScreenService.STATUS_CHARGE_IN, service.getIntExtra("key_charge_status", -1));
        assertTrue(sent(LockScreenReceiver.ACTION_POWER_CONNECTED));

        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertNull(shadowOf(mApp).getNextStartedService());
        assertTrue(sent(LockScreenReceiver.ACTION_POWER_DISCONNECTED));

        // turned off by the server's switch: nothing happens
        PrefUtil.setKey("lockscreen_switch", false);
        // Clearing earlier broadcasts makes sent() see only what this connect produces.
        shadowOf(mApp).clearBroadcastIntents();
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertNull(shadowOf(mApp).getNextStartedService());
        assertFalse(sent(LockScreenReceiver.ACTION_POWER_CONNECTED));
    }

    private boolean sent(String action) {
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lockScreenShowsThePlayerOverTheKeyguardAndAnEdgeSwipeClosesIt() {
        // plugged in: the service starts and, once the screen goes off, shows the lock screen
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        // Robolectric records startService without running the service, so the service is created
        // by hand to receive the screen-off broadcast.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The service is destroyed once it has started the activity, before the activity is built
        // from that intent.
        service.destroy();
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class,
                startedLockScreen(LockScreenActivity.class)).setup();
        LockScreenActivity activity = controller.get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // There is one page only, the sleep player fragment, showing the track set up in setUp.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ScreenLockFragment);
        assertEquals("雨声", ((TextView) activity.findViewById(com.daltedex.module_deepsleep.R.id.tv_music_name)).getText().toString());

        // a drag from the left edge over most of the screen, then released
        View decor = activity.getWindow().getDecorView();
        // The decor view gets a fixed 720 × 1280 size so the swipe distances are known. The drag
        // below ends at x = 520, about 72% of the width.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        long t = SystemClock.uptimeMillis();
        // A down event at x = 2 starts the drag at the left edge.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 600, 0));
        for (int x = 40; x <= 520; x += 40) {
            // The moves step 40 px from 40 to 520, with their times rising by x / 4 ms; for
            // example, x = 520 comes at t + 130.
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, 600, 0));
        }
        // The drag alone does not close the screen; only the release below does.
        assertFalse(activity.isFinishing());
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 520, 600, 0));
        // Nothing draws in a test, so computeScroll is called by hand every 16 ms to move the
        // settle animation on. The loop stops when the activity finishes, after at most 100
        // frames.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            SystemClock.sleep(16);
            activity.getSwipeBackLayout().computeScroll();
        }
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void offlineTheLockScreenFinishesAtOnce() {
        // A null active network makes the device read as offline.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LockScreenActivity.startActivity(mApp);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class,
                startedLockScreen(LockScreenActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fateLockScreenOpensWithItsBottomBar() {
        LockScreenFateActivity.startActivity(mApp);
        ActivityController<LockScreenFateActivity> controller = Robolectric.buildActivity(LockScreenFateActivity.class,
                startedLockScreen(LockScreenFateActivity.class)).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fl_bottom).getVisibility());
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void adPageShowsTheFirstAdAndOpensItsLinkOnATap() {
        DavinciItem ad = new DavinciItem();
        ad.mImageUrlList.add(SERVER.url() + "/media/lock_ad.png");
        ad.mUrl = SERVER.url() + "/news/lock_ad.html";
        ad.mEdMonitorUrls.add(SERVER.url() + "/monitor/ed?ad=lock");
        ad.mClkMonitorUrls.add(SERVER.url() + "/monitor/clk?ad=lock");
        ArrayList<DavinciItem> ads = new ArrayList<>();
        ads.add(ad);
        LockScreenActivity.startActivity(mApp);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class,
                startedLockScreen(LockScreenActivity.class)).setup();
        LockScreenAdFragment fragment = LockScreenAdFragment.newInstance(ads);
        // commitNow adds the fragment at once, so its view can be read on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ImageView image = (ImageView) fragment.getView().findViewById(R.id.img);
        // Waits until the picture has loaded and the impression URL has reached the stub server.
        waitFor(() -> image.getDrawable() != null && DiscoveryRoutes.monitorHits().contains("/monitor/ed?ad=lock"));

        image.performClick();
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ad.mUrl, page.getStringExtra(TouchLifePageActivity.EXTRA_URL_STRING));
        // The click report is sent separately from opening the page, so it too is awaited.
        waitFor(() -> DiscoveryRoutes.monitorHits().contains("/monitor/clk?ad=lock"));

        // its settings button offers to turn the lock screen off
        fragment.getView().findViewById(R.id.txt_settings).performClick();
        // The settings button opens a popup whose content view is the single item checked below.
        View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("关闭锁屏", ((TextView) item).getText().toString());
        item.performClick();
        assertFalse(LockScreenUtil.isOpen());
        assertFalse(LockScreenSetting.getInstance().isLockScreenEnable());
        // Turning the lock screen off clears both flags and finishes the host, while the fragment
        // keeps its view until destroy.
        assertTrue(controller.get().isFinishing());
        assertNotNull(fragment.getView());
        controller.pause().stop().destroy();
    }
}
