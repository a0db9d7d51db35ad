/*
 * Robolectric tests for the hometown ad widgets: the comment row, the title view, the image view,
 * the wide video holder and the banner page dots. Each test builds a widget on a bare Activity,
 * binds ads from AD.load, and checks the bound texts, sizes and visibility. Exposure and click
 * reports are checked through the monitor hits recorded by the stub DiscoveryRoutes server.
 * Because reports from earlier bindings may already be in that record, tests take a count before
 * an action and wait for it to grow by one. waitFor polls until loading or reporting that runs
 * asynchronously has finished.
 */
package com.daltedex.smartdialer.hometown.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.hometown.HometownTestBase;
import com.daltedex.smartdialer.hometown.commercial.handler.AdSyncManager;
import com.daltedex.smartdialer.hometown.commercial.helper.AdOptRecordManager;
import com.daltedex.smartdialer.hometown.commercial.holder.AdWideVideoViewHolder;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;
import com.daltedex.smartdialer.hometown.commercial.widget.AdCommentView;
import com.daltedex.smartdialer.hometown.commercial.widget.AdImageShowView;
import com.daltedex.smartdialer.hometown.commercial.widget.AdTitleView;
import com.daltedex.smartdialer.hometown.commercial.widget.BannerPointVIew;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.DiscoveryRoutes;

public class AdWidgetsTest extends HometownTestBase {
    private Activity mActivity;
    private List<AD> mAds;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two ads are requested, and the tests read indexes 0 and 1, so fewer than two would make
        // any get(1) throw IndexOutOfBoundsException.
        mAds = AD.load("test", 2);
    }

    /**
     * Counts only exact matches of the whole path with its query, so the same endpoint with
     * another ad parameter is not counted; returns 0 when nothing matches.
     */
    private static int hits(String path) {
        int count = 0;
        for (String hit : DiscoveryRoutes.monitorHits()) {
            if (hit.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A missing id fails with NullPointerException and a view that is not a TextView fails with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theCommentRowShowsTheSharedAdAndReportsItsClick() {
        AdCommentView view = new AdCommentView(mActivity);
        // The row is hidden until an ad is shown, and showing only starts once the view is set as
        // content, hence the wait that follows.
        assertEquals(View.GONE, view.getVisibility());
        mActivity.setContentView(view);
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        assertEquals("深度睡眠课程限时免费", text(view, R.id.adTitle));
        waitFor(() -> hits("/monitor/ad_expose?ad=sleep") >= 1);
        // The click count is taken before the click so the wait below checks for exactly one new
        // report.
        int clicks = hits("/monitor/ad_click?ad=sleep");
        view.performClick();
        waitFor(() -> hits("/monitor/ad_click?ad=sleep") == clicks + 1);
        // The click also starts an ACTION_VIEW activity; getNextStartedActivity consumes that
        // intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

        // a title under 6 characters gives way to the description
        view.showAd(new AdModel(mAds.get(1), AdSyncManager.TU_COMMENT));
        // Ad 1's title is the two-character one asserted in the wide holder test, under 6
        // characters, so its description shows in the title field instead.
        assertEquals("助眠枕头新品上市，点击了解", text(view, R.id.adTitle));
    }

    @Test
    public void theTitleAndImageViewsBindAnAd() {
        AdModel model = new AdModel(mAds.get(0), "test");
        AdTitleView title = new AdTitleView(mActivity);
        title.showAD(model);
        assertEquals("深度睡眠课程限时免费", text(title, R.id.adTitle));
        assertEquals("专家带你七天改善睡眠", text(title, R.id.adDescTxt));

        AdImageShowView image = new AdImageShowView(mActivity);
        mActivity.setContentView(image);
        image.bind(model, 1);
        View progress = image.findViewById(R.id.layout_tweet_image_progress);
        // The progress view goes away once the image has finished loading, and only then are the
        // sizes below final.
        waitFor(() -> progress.getVisibility() == View.GONE);
        // the square placeholder picture: 176dp on both sides, no "long picture" hint
        int side = (int) (176 * mActivity.getResources().getDisplayMetrics().density);
        assertEquals(side, image.findViewById(R.id.layout_tweet_image_image).getLayoutParams().width);
        assertEquals(side, image.findViewById(R.id.layout_tweet_image_image).getLayoutParams().height);
        assertEquals(View.GONE, image.findViewById(R.id.layout_tweet_image_hint).getVisibility());
    }

    @Test
    public void theWideHolderReportsExposureAndClickAndSwitchedOnTaps() {
        AD ad = mAds.get(1);
        View item = LayoutInflater.from(mActivity).inflate(R.layout.holder_ad_wide_video, new FrameLayout(mActivity), false);
        AdWideVideoViewHolder holder = new AdWideVideoViewHolder(item);
        // Taken before binding, because binding alone is what reports the exposure.
        int exposures = hits("/monitor/ad_expose?ad=pillow");
        holder.bindHolder(new AdModel(ad, "wide"));
        assertEquals("好梦", text(item, R.id.adTitle));
        assertEquals("助眠枕头新品上市，点击了解", text(item, R.id.adDescTxt));
        waitFor(() -> hits("/monitor/ad_expose?ad=pillow") == exposures + 1);
        int clicks = hits("/monitor/ad_click?ad=pillow");
        item.performClick();
        waitFor(() -> hits("/monitor/ad_click?ad=pillow") == clicks + 1);

        // a tap counts for the touch handling only when the config switches it on for the platform
        PrefUtil.deleteKey(AdOptRecordManager.KEY_LAST_AD);
        // One ACTION_UP at (10, 10) is reused for both dispatches, before and after the switches
        // are set.
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0);
        item.dispatchTouchEvent(up);
        assertFalse(PrefUtil.containsKey(AdOptRecordManager.KEY_LAST_AD));
        // Both controller keys are set before the second dispatch, so this test does not tell
        // which of them the holder reads.
        PrefUtil.setKey("controller_result_hometown_wide_noah_ad", "show");
        PrefUtil.setKey("controller_result_hometown_wide_tencent", "show");
        item.dispatchTouchEvent(up);
        assertTrue(PrefUtil.containsKey(AdOptRecordManager.KEY_LAST_AD));
    }

    @Test
    public void theBannerPointsDrawOneDotAPage() {
        BannerPointVIew points = new BannerPointVIew(mActivity);
        LinearLayout dots = points.findViewById(R.id.addLinearLayout);
        // Three pages give three dots.
        points.updateData(Arrays.asList("a", "b", "c"));
        assertEquals(3, dots.getChildCount());
        points.setSelection(1);
        // With a single page no dots are drawn, even after selection 1 was set for the three-page
        // list.
        points.updateData(Collections.singletonList("a"));
        assertEquals(0, dots.getChildCount());
        // This overload draws five dots here, matching its first argument.
        points.updateData(5, 4, 1);
        assertEquals(5, dots.getChildCount());
    }
}
