/*
 * Checks the rating page's rate button. It opens the market listing in the first store from its
 * store list that is installed, or it shows a toast when no store is installed or the start fails.
 * It also checks that the share area appears only for a logged-in account. Stores are faked by
 * registering packages with the shadow package manager.
 */
package com.daltedex.smartdialer.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RatePageTest extends AppTest {

    @Before
    public void setUp() {
        // The page keeps its store list in a static field that outlives a single test, so it is
        // reset to an empty array before each one.
        ReflectionHelpers.setStaticField(RatePage.class, "sMarketPackage", new String[0]);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static RatePage start() {
        return Robolectric.buildActivity(RatePage.class).setup().get();
    }

    @Test
    public void rateOpensTheFirstInstalledStore_orToastsThatNoneIs() {
        RatePage page = start();
        page.findViewById(R.id.rate).performClick();
        assertEquals("没有找到已安装的应用市场", ShadowToast.getTextOfLatestToast());

        install("com.huawei.appmarket");
        install("com.xiaomi.market");
        page.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.daltedex.smartdialer", market.getDataString());
        // Both stores are installed but the second one registered is chosen, so the page's store
        // order decides, not install order.
        assertEquals("com.xiaomi.market", market.getPackage());
    }

    @Test
    public void storeListComesFromThePref_andAFailedStartIsToasted() {
        // The store list comes from this pref as package names joined by '|', and only the first
        // of the two is installed.
        PrefUtil.setKey("rate_app_market_package", "com.example.store|com.xiaomi.market");
        install("com.example.store");
        RatePage page = start();
        // With activity checking on, Robolectric throws when no activity resolves the intent.
        // Starting the installed but empty store therefore fails, and the failure toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.rate).performClick();
        assertEquals("打开应用市场失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAreaOnlyWhenLoggedIn() {
        assertEquals(View.GONE, start().findViewById(R.id.share_area).getVisibility());

        AccountUtil.login(RuntimeEnvironment.getApplication(), "test");
        // Login completes later, so the test waits for it before building a new page that reads
        // the login state.
        waitFor(AccountUtil::isLogged);
        RatePage page = start();
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_area).getVisibility());
        page.findViewById(R.id.share_icon_qq).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://cdn.example/web/external/dec2/index.html"));
        page.findViewById(com.daltedex.walkietalkie.R.id.funcbar_back).performClick();
        assertTrue(page.isFinishing());
    }
}
