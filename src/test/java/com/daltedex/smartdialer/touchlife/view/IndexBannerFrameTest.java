/*
 * Shows the wallet banners in an IndexBannerFrame and checks auto-flipping, swiping, tapping and
 * ad reports. It first waits until WalletDataManager has banners and the second banner's image is
 * a file. Then it takes the monitor counts, which add up over the whole run. The frame sits in a
 * bare activity whose window is made visible by reflection. A tap opens the page for a result and
 * adds one click hit, and a repeated exposure report for one ad adds only one hit.
 */
package com.daltedex.smartdialer.touchlife.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.wallet.WalletDataManager;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stub.server.DiscoveryRoutes;

public class IndexBannerFrameTest extends AppTest {

    @Test
    public void showsTheWalletBannersFlipsThemAndReportsTheAd() {
        WalletDataManager data = WalletDataManager.getInst();
        waitFor(() -> data.getBanners() != null
                && new File(data.getBannerPath(data.getBanners().get(1).mImageLink)).isFile());
        long clicks = hits("/monitor/clk?ad=ad1");
        long exposures = hits("/monitor/ed");
        Activity activity = Robolectric.setupActivity(Activity.class);
        IndexBannerFrame frame = new IndexBannerFrame(activity);
        activity.setContentView(frame);
        // The window manager shows the app's window (Robolectric leaves that out); the flipper runs only then.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        IndexBannerView banners = frame.findViewById(R.id.wallet_sections_banner_view_flipper);
        ViewGroup points = frame.findViewById(R.id.tl_index_banner_point);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(2, banners.getChildCount());
        assertEquals(2, points.getChildCount());
        // Only the second banner carries the ad tag; the first one's tag is INVISIBLE, so it still
        // takes its space.
        assertEquals(View.INVISIBLE, banners.getChildAt(0).findViewById(R.id.wallet_banner_ad_tag).getVisibility());
        assertEquals(View.VISIBLE, banners.getChildAt(1).findViewById(R.id.wallet_banner_ad_tag).getVisibility());

        // Five seconds of main-looper time give one automatic flip, from child 0 to child 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, banners.getDisplayedChild());
        // A leftward swipe, x 300 to 100, moves from child 1 to 0; the rightward one below, 100 to
        // 300, moves back from 0 to 1.
        swipe(banners.getChildAt(1).findViewById(R.id.tl_index_banner_pressed), 300, 100);
        assertEquals(0, banners.getDisplayedChild());
        swipe(banners.getChildAt(0).findViewById(R.id.tl_index_banner_pressed), 100, 300);
        assertEquals(1, banners.getDisplayedChild());

        banners.getChildAt(1).findViewById(R.id.tl_index_banner_pressed).performClick();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TouchLifePageActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(3, page.requestCode);
        assertTrue(page.intent.getStringExtra(TouchLifePageActivity.EXTRA_URL_STRING).endsWith("/news/goods.html"));
        assertTrue(page.intent.getBooleanExtra(TouchLifePageActivity.EXTRA_SHOW_CLOSE_BTN, false));
        waitFor(() -> hits("/monitor/clk?ad=ad1") == clicks + 1);

        banners.sendEdurl("ad1");
        banners.sendEdurl("ad1");
        // Waiting for any rise and then asserting exactly one more shows that the second sendEdurl
        // for ad1 added no hit.
        waitFor(() -> hits("/monitor/ed") > exposures);
        assertEquals(exposures + 1, hits("/monitor/ed"));
    }

    /** The server keeps every hit of the test run: each test counts its own. */
    private static long hits(String prefix) {
        // Matching by prefix keeps ad1's clicks apart from other ads and counts every exposure
        // report alike.
        return DiscoveryRoutes.monitorHits().stream().filter(hit -> hit.startsWith(prefix)).count();
    }

    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down, a move to the midpoint, then up, 50 ms apart at y 10; for 300 to 100 the move is
        // at x 200.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }
}
