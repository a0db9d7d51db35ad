/*
 * Tests RedpacketAdDataManagerImpl, which keeps downloaded ads in a store keyed by tu and then by
 * platform. It uses the control server's platform order to decide which ad to show with a red
 * packet. The tests fill the store through the download methods or a full request to the stub
 * server and read it back by reflection. They then check what isNeedShowRedpacketAd chooses, the
 * dialog or view each ad style builds, and the reports sent to the stub server. Both manager
 * singletons and the chosen ad are static, so setUp clears them before each test.
 */
package com.daltedex.smartdialer.feeds.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.bean.QueryFeedsBonus;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.feeds.RedpacketAdDialogActivity;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenSetting;
import com.daltedex.smartdialer.feeds.model.RedpacketControlserverDataManager.AD_PLATFORM;
import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;
import com.daltedex.smartdialer.touchlife.element.IndexFeedsItem;
import com.google.gson.Gson;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.server.DiscoveryRoutes;
import stub.server.FeedsRoutes;

public class RedpacketAdDataManagerTest extends AppTest {
    /**
     * The tu used by the dialog flow, the lock screen list ad type.
     */
    private static final int TU = AdsConstant.TYPE_LOCKSCREEN_LIST_ADS;
    private Application mApp;
    private RedpacketAdDataManagerImpl mManager;
    /**
     * Counts calls to mDismiss, the dismiss listener handed to showRedpacketAdView.
     */
    private int mDismissed;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FeedsRoutes.reset();
        // Without this, the singleton, the static chosen ad and the commercial data manager would
        // carry over from an earlier test.
        setStatic(RedpacketAdDataManagerImpl.class, "mInst", null);
        setStatic(RedpacketAdDataManagerImpl.class, "mNeedShowRedpacketAdData", null);
        setStatic(CommercialDataManagerImpl.class, "sInst", null);
        mManager = RedpacketAdDataManagerImpl.getInst();
        // The four switch prefs are deleted, so the switch test passes only if the server reply
        // writes them.
        for (String key : new String[]{"feeds_bottom_switch", "lockscreen_switch", "ots_switch", "float_switch"}) {
            PrefUtil.deleteKey(key);
        }
    }

    private final RedpacketAdDataManagerImpl.OnDismissListener mDismiss = () -> mDismissed++;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * Asks the manager to show the dialog from host and checks that the start intent carries TU
     * under EXTRA_RED_PACKET_TU. It then builds the dialog activity from that intent.
     */
    private RedpacketAdDialogActivity showDialog(Activity host, QueryFeedsBonus bonus, RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener listener) {
        mManager.showRedpacketAdDialogActivity(host, TU, bonus, null, listener);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RedpacketAdDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TU, intent.getIntExtra("EXTRA_RED_PACKET_TU", 0));
        return Robolectric.buildActivity(RedpacketAdDialogActivity.class, intent).setup().get();
    }

    @Test
    public void redPacketShowsTheControlServersAdsInOrderThenTheNormalPacket() {
        // The stub server supplies two ads for TU, and waiting for the count makes sure both are
        // stored before the first dialog.
        mManager.requestRedpacketAd(mApp, TU);
        waitFor(() -> mManager.getAdCount(TU) == 2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bonus reply gives 20 gold coins, which the dialog shows as the number "20" and the
        // unit text.
        QueryFeedsBonus bonus = new Gson().fromJson("{\"result\":{\"reward_info\":[{\"amount\":\"20\",\"reward_type\":\"GOLD_COIN\"}]}}",
                QueryFeedsBonus.class);
        final int[] normal = new int[2];
        RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener listener = new RedpacketAdDataManagerImpl.OnNormalRedpacketShowListener() {
            @Override
            public void onNormalShow() {
                normal[0]++;
            }

            @Override
            public void onNormalDismiss() {
                normal[1]++;
            }
        };

        // first the Baidu ad (large: big picture with its title, button style view_detail_2)
        RedpacketAdDialogActivity dialog = showDialog(host, bonus, listener);
        View root = dialog.findViewById(android.R.id.content);
        assertEquals("深度睡眠课程限时免费", text(root, R.id.redpacket_ad_title));
        assertEquals("百度·广告", text(root, R.id.redpacket_ad_tag));
        assertEquals("20", text(root, R.id.feeds_red_packet_second_line_number));
        assertEquals("金币", text(root, R.id.feeds_red_packet_second_line_content));
        assertEquals(View.VISIBLE, visibility(root, R.id.redpacket_ad_view_detail));
        assertEquals(View.VISIBLE, visibility(root, R.id.redpacket_ad_ok));
        assertEquals(View.GONE, visibility(root, R.id.redpacket_ad_ok_text));
        // The impression report for the first ad carries platform 100 and rank 1.
        waitFor(() -> FeedsRoutes.sspHits().stream().anyMatch(h -> h.startsWith("/ssp/ed?platform=100&tu=" + TU + "&rank=1&expid=7")));
        dialog.findViewById(R.id.redpacket_ad_ok).performClick();
        assertTrue(dialog.isFinishing());

        // then the own ad server's ad (600 x 300: a banner of its page, button style view_detail_1)
        dialog = showDialog(host, bonus, listener);
        root = dialog.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, visibility(root, R.id.redpacket_ad_webcommercialview));
        assertEquals(View.INVISIBLE, visibility(root, R.id.redpacket_ad_imageview));
        assertEquals(View.GONE, visibility(root, R.id.redpacket_ad_ok));
        assertEquals(View.VISIBLE, visibility(root, R.id.redpacket_ad_ok_text));
        dialog.findViewById(R.id.redpacket_ad_view_detail).performClick();
        // The detail button opens the ad's page in the news browser and closes the dialog.
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FindNewsBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SERVER.url() + "/news/ad_davinci.html", page.getStringExtra("EXTRA_URL_STRING"));
        assertTrue(dialog.isFinishing());
        // The second ad's click monitor and an impression with platform 1 and rank 2 must both
        // reach the stub server.
        waitFor(() -> DiscoveryRoutes.monitorHits().contains("/monitor/clk?ad=davinci")
                && FeedsRoutes.sspHits().stream().anyMatch(h -> h.startsWith("/ssp/ed?platform=1&tu=" + TU + "&rank=2")));

        // no ad left: the normal packet
        assertEquals(0, normal[0]);
        dialog = showDialog(host, bonus, listener);
        root = dialog.findViewById(android.R.id.content);
        assertEquals("阅读资讯领到红包", text(root, R.id.redpacket_ad_news_text));
        // With the store empty, the dialog falls back to the normal packet and calls onNormalShow,
        // and its ok button then calls onNormalDismiss.
        assertEquals(1, normal[0]);
        dialog.findViewById(R.id.redpacket_ad_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(1, normal[1]);
    }

    @Test
    public void switchListWritesTheFourSwitches() {
        // Only the lock screen switch is turned off on the stub server, and the test expects the
        // other three values as the reply gives them.
        FeedsRoutes.setSwitch("lockscreen", 0);
        mManager.updateRedpacketSwitch();
        // Waits until float_switch exists, taken as the point at which the reply has been written.
        waitFor(() -> PrefUtil.containsKey("float_switch"));
        assertTrue(PrefUtil.getKeyBoolean("feeds_bottom_switch", false));
        assertFalse(PrefUtil.getKeyBoolean("lockscreen_switch", true));
        assertFalse(PrefUtil.getKeyBoolean("ots_switch", true));
        assertTrue(PrefUtil.getKeyBoolean("float_switch", false));
        // Turning lockscreen_switch off also disables the lock screen setting.
        assertFalse(LockScreenSetting.getInstance().isLockScreenEnable());
    }

    // --- rules ---

    private static AD ad(String source) {
        // Scans AD.load("test", 10) and returns the first AD whose source matches, failing the
        // test when none does.
        for (AD ad : AD.load("test", 10)) {
            if (source.equals(ad.getSource())) {
                return ad;
            }
        }
        throw new AssertionError("no " + source + " ad");
    }

    /**
     * Builds an item of the given platform type that carries a style and the AD it shows.
     */
    private static IndexFeedsItem item(int type, String style, AD ad) {
        IndexFeedsItem item = new IndexFeedsItem(type);
        item.mStyle = style;
        item.mAd = ad;
        return item;
    }

    /**
     * Reads a private field declared on the object's own class, not on a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The ranks of the ads kept for tu and platform, in store order. */
    @SuppressWarnings("unchecked")
    private List<Integer> ranks(int tu, AD_PLATFORM platform) {
        List<Integer> ranks = new ArrayList<>();
        try {
            // Either map level may be missing, and both cases give an empty list.
            Object store = ((Map<Integer, ?>) field(mManager, "mRedpacketAdDataMaps")).get(tu);
            List<RedpacketAdDataManagerImpl.RedpacketAdData> list = store == null ? null
                    : ((Map<AD_PLATFORM, List<RedpacketAdDataManagerImpl.RedpacketAdData>>) field(store, "data")).get(platform);
            for (int i = 0; list != null && i < list.size(); i++) {
                ranks.add(list.get(i).rank);
            }
        } catch (Exception e) {
            // Reflection errors become test failures that keep the cause.
            throw new AssertionError(e);
        }
        return ranks;
    }

    private static RedpacketAdDataManagerImpl.RedpacketAdData chosen() throws Exception {
        // The ad picked by the last isNeedShowRedpacketAd call lives in a static field, which is
        // null when none was picked.
        Field field = RedpacketAdDataManagerImpl.class.getDeclaredField("mNeedShowRedpacketAdData");
        field.setAccessible(true);
        return (RedpacketAdDataManagerImpl.RedpacketAdData) field.get(null);
    }

    /**
     * Downloads one ad picture for tu and platform, then waits until that rank is at the front of
     * the store, which holds ads newest first. The item type follows the platform.
     */
    private void keep(int tu, AD_PLATFORM platform, String style, AD ad, final int rank, String buttonStyle) {
        int type = platform == AD_PLATFORM.BAIDU ? IndexFeedsItem.TYPE_BAIDU : IndexFeedsItem.TYPE_GDT;
        mManager.downloadRedpacketAdImg(SERVER.url() + "/media/ad_" + tu + "_" + rank + ".png", tu, item(type, style, ad), platform,
                690, 388, 3, rank, "s" + rank, buttonStyle);
        waitFor(() -> !ranks(tu, platform).isEmpty() && ranks(tu, platform).get(0) == rank);
    }

    private void control(int tu, String ids) {
        // Sets the stub control reply for tu, listing platform ids in the order to try, and has
        // the commercial manager fetch it.
        FeedsRoutes.setControl(tu, "{\"expid\":3,\"data_id\":[" + ids + "]}");
        CommercialDataManagerImpl.getInst().requestControlServerData(tu, 0);
    }

    @Test
    public void adsAreKeptPerTuAndPlatformNewestFirstAtMostTenForThirtyMinutes() throws Exception {
        AD gdt = ad("tencent");
        for (int rank = 1; rank <= 12; rank++) {
            // Twelve ads are kept in rank order. The store holds them newest first and drops the
            // oldest past ten, so ranks 12 down to 3 remain.
            keep(201, AD_PLATFORM.GDT, "large", gdt, rank, null);
        }
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ranks(201, AD_PLATFORM.GDT));
        assertTrue(ranks(201, AD_PLATFORM.BAIDU).isEmpty());
        assertTrue(ranks(202, AD_PLATFORM.GDT).isEmpty());
        // Tu 202 has no ads, so nothing is shown even with platform 101 listed.
        control(202, "{\"ad_platform_id\":101}");
        assertFalse(mManager.isNeedShowRedpacketAd(202));

        control(201, "{\"ad_platform_id\":101}");
        // Each call that returns true takes the front ad out: first rank 12, then rank 11.
        assertTrue(mManager.isNeedShowRedpacketAd(201));
        assertEquals(12, chosen().rank);
        assertTrue(mManager.isNeedShowRedpacketAd(201));
        assertEquals(11, chosen().rank);
        // At 29 minutes the ads are still valid and rank 10 is taken. One more minute reaches
        // thirty, the rest expire, and the store is left empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(mManager.isNeedShowRedpacketAd(201));
        assertEquals(10, chosen().rank);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(mManager.isNeedShowRedpacketAd(201));
        assertTrue(ranks(201, AD_PLATFORM.GDT).isEmpty());
    }

    @Test
    public void theControlServersOrderPicksThePlatform() throws Exception {
        keep(203, AD_PLATFORM.BAIDU, "large", ad("baidu"), 1, null);
        keep(203, AD_PLATFORM.GDT, "large", ad("tencent"), 2, null);
        // Platform 101 is tried first and has rank 2 stored, so it is picked and taken out of the
        // store.
        control(203, "{\"ad_platform_id\":101},{\"ad_platform_id\":100}");
        assertTrue(mManager.isNeedShowRedpacketAd(203));
        assertEquals(AD_PLATFORM.GDT, chosen().platform);
        // Platform 1 has nothing and 101 was emptied by the previous pick, so the ad under 100 is
        // chosen.
        control(203, "{\"ad_platform_id\":1},{\"ad_platform_id\":101},{\"ad_platform_id\":100}");
        assertTrue(mManager.isNeedShowRedpacketAd(203));
        assertEquals(AD_PLATFORM.BAIDU, chosen().platform);

        // without platform ids only the own ad server's ad counts
        keep(203, AD_PLATFORM.GDT, "large", ad("tencent"), 3, null);
        // An empty id list finds nothing and clears the chosen ad, but leaves the stored ad in
        // place.
        control(203, "");
        assertFalse(mManager.isNeedShowRedpacketAd(203));
        assertNull(chosen());
        assertEquals(Arrays.asList(3), ranks(203, AD_PLATFORM.GDT));
    }

    @Test
    public void eachStyleBuildsItsViewWithTheButtonsItsStyleNames() throws Exception {
        // three pictures joined, only the cancel button (view_detail_4)
        AD baidu = ad("baidu");
        List<String> urls = Arrays.asList(SERVER.url() + "/media/m1.png", SERVER.url() + "/media/m2.png", SERVER.url() + "/media/m3.png");
        mManager.downloadBaiduMutilRedpacketAdImg(urls, 204, item(IndexFeedsItem.TYPE_BAIDU, "multi", baidu), AD_PLATFORM.BAIDU,
                690, 388, 3, 1, "s1", "view_detail_4");
        waitFor(() -> !ranks(204, AD_PLATFORM.BAIDU).isEmpty());
        control(204, "{\"ad_platform_id\":100}");
        assertTrue(mManager.isNeedShowRedpacketAd(204));
        View view = mManager.showRedpacketAdView(mApp, 204, null, "88金币", mDismiss);
        Drawable joined = ((android.widget.ImageView) view.findViewById(R.id.redpacket_ad_imageview)).getDrawable();
        // The width is three times the height, with the three pictures side by side.
        assertEquals(3 * joined.getIntrinsicHeight(), joined.getIntrinsicWidth());
        assertEquals("深度睡眠课程限时免费", text(view, R.id.redpacket_ad_title));
        // The reward text "88金币" is split into the number 88 and the rest.
        assertEquals("88", text(view, R.id.feeds_red_packet_second_line_number));
        assertEquals("金币", text(view, R.id.feeds_red_packet_second_line_content));
        assertEquals(View.GONE, visibility(view, R.id.redpacket_ad_ok));
        assertEquals(View.GONE, visibility(view, R.id.redpacket_ad_view_detail));
        assertEquals(View.VISIBLE, visibility(view, R.id.txt_cancel_layout));
        assertEquals("S", text(view, R.id.txt_cancel));
        view.findViewById(R.id.txt_cancel_layout).performClick();
        // Cancel calls the dismiss listener once.
        assertEquals(1, mDismissed);

        // a small GDT ad: a banner picture, detail and cancel (view_detail_3)
        keep(205, AD_PLATFORM.GDT, "small", ad("tencent"), 1, "view_detail_3");
        control(205, "{\"ad_platform_id\":101}");
        assertTrue(mManager.isNeedShowRedpacketAd(205));
        view = mManager.showRedpacketAdView(mApp, 205, null, null, mDismiss);
        assertEquals(View.VISIBLE, visibility(view, R.id.redpacket_ad_imageview));
        assertEquals(View.INVISIBLE, visibility(view, R.id.redpacket_ad_webcommercialview));
        assertEquals("广点通·广告", text(view, R.id.redpacket_ad_tag));
        assertEquals(View.GONE, visibility(view, R.id.redpacket_ad_ok));
        assertEquals(View.VISIBLE, visibility(view, R.id.redpacket_ad_view_detail));
        assertEquals(View.VISIBLE, visibility(view, R.id.txt_cancel_layout));

        // a tall own ad: full screen, its ok closes
        FeedsRoutes.setDavinciAd("{\"w\":300,\"h\":600,\"image\":\"" + SERVER.url() + "/media/tall.png\",\"curl\":\"" + SERVER.url() + "/news/tall.html\"}");
        // This download asks the stub server for its ad instead of taking a picture URL.
        mManager.downloadRedpacketAdForDavic(206, 3, 1, "s1", null);
        waitFor(() -> !ranks(206, AD_PLATFORM.DAVINCI).isEmpty());
        assertTrue(mManager.isNeedShowRedpacketAd(206));
        view = mManager.showRedpacketAdView(mApp, 206, null, null, mDismiss);
        assertEquals(View.VISIBLE, visibility(view, R.id.redpacket_ad_davic_layout));
        assertEquals("广告", text(view, R.id.redpacket_ad_tag));
        view.findViewById(R.id.redpacket_ad_ok).performClick();
        // Its ok button dismisses through the same listener, which brings the count to two.
        assertEquals(2, mDismissed);
    }
}
