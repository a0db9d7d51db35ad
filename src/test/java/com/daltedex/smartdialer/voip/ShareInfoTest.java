/*
 * Tests ShareInfo.voipShare and ShareInfo.getShortUrl against the stub server that AppTest starts
 * in-process. setUp installs two package names in the shadow package manager, so the share
 * channels find their target apps, and builds an activity to share from. The assertions read the
 * activity intents recorded by the shadow application, the latest dialog, and SkinRoutes'
 * short-URL bookkeeping. The invite code comes from the pref "voip_invite_code", and without it no
 * channel starts anything. The SMS, QQ and QZONE channels start only after an asynchronous
 * short-URL request, so those steps poll with waitForNext.
 */
package com.daltedex.smartdialer.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.SkinRoutes;

public class ShareInfoTest extends AppTest {
    /**
     * Stored in prefs by the tests, and expected verbatim in every shared link.
     */
    private static final String CODE = "AB12";
    private Application mApp;
    private Activity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The intents checked below target these package names, and they are registered as
        // installed first.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(mApp.getPackageManager()).installPackage(info);
        }
        mActivity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Takes the next started-activity intent off the shadow application's queue, so each call
     * consumes one; returns null when the queue is empty.
     */
    private Intent next() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * The one-element array lets the lambda keep the intent it polled. waitFor runs the main
     * looper between polls, so an intent started after the short-URL reply arrives is still
     * caught; it fails after 10 s.
     */
    private Intent waitForNext() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next()) != null);
        return started[0];
    }

    @Test
    public void withoutAnInviteCodeNothingIsShared() {
        // Every channel but SHARE_QZONE is tried, each through the overload that takes a phone
        // number.
        for (int type : new int[]{ShareInfo.WEIXIN_INVITE, ShareInfo.WEIXIN_SHARE, ShareInfo.SHARE_SMS, ShareInfo.SHARE_QQ, ShareInfo.SHARE_DIALOG}) {
            ShareInfo.voipShare(mActivity, "test", type, "13800138000");
        }
        // Runs anything posted to the main looper first, so a late start would also fail the
        // assertions below.
        idle();
        assertNull(next());
        // Also proves that SHARE_DIALOG showed no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachChannelGetsItsContentWithTheInviteCode() {
        PrefUtil.setKey("voip_invite_code", CODE);

        // The two direct channels start synchronously, so next() is read without waiting.
        ShareInfo.voipShare(mActivity, "test", ShareInfo.WEIXIN_INVITE);
        Intent friend = next();
        assertEquals("com.tencent.mm", friend.getComponent().getPackageName());
        // The scene extra tells the two direct channels apart: 0 for WEIXIN_INVITE here, and 1 for
        // WEIXIN_SHARE below.
        assertEquals(0, friend.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(friend.getStringExtra("_wxwebpageobject_webpageUrl").contains("inviteCode=" + CODE));
        assertEquals(mApp.getString(R.string.voip_c2c_disconnect_share_title), friend.getStringExtra("_wxobject_title"));

        ShareInfo.voipShare(mActivity, "test", ShareInfo.WEIXIN_SHARE);
        Intent timeline = next();
        assertEquals(1, timeline.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(timeline.getStringExtra("_wxwebpageobject_webpageUrl").contains("inviteCode=" + CODE));

        ShareInfo.voipShare(mActivity, "test", ShareInfo.SHARE_DIALOG);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's timeline button must start the same scene-1 share as WEIXIN_SHARE.
        dialog.findViewById(R.id.timeline).performClick();
        assertEquals(1, next().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        ShareInfo.voipShare(mActivity, "test", ShareInfo.SHARE_SMS, "13800138000");
        Intent sms = waitForNext();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The body is expected to end with the short URL, which begins with the stub server's base
        // URL. If that URL is absent, indexOf gives -1 and substring throws. The whole body must
        // then equal the string resource formatted with that URL, and the URL must map back to a
        // long URL tagged share=sms.
        String shortUrl = body.substring(body.indexOf(SERVER.url()));
        assertEquals(mApp.getString(R.string.voip_c2c_sms_invite_content_text, shortUrl), body);
        assertTrue(SkinRoutes.longUrlOf(shortUrl).contains("share=sms&inviteCode=" + CODE));

        ShareInfo.voipShare(mActivity, "test", ShareInfo.SHARE_QQ);
        // The intent is restricted to the package, and its data points at the friend-share path.
        // targetUrl is a short URL whose long form carries share=qq.
        Intent qq = waitForNext();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertTrue(qq.getDataString().startsWith("mqqapi://share/to_fri"));
        assertTrue(SkinRoutes.longUrlOf(qq.getStringExtra("targetUrl")).contains("share=qq&inviteCode=" + CODE));
        assertEquals(mApp.getString(R.string.voip_c2c_disconnect_share_content), qq.getStringExtra("summary"));

        ShareInfo.voipShare(mActivity, "test", ShareInfo.SHARE_QZONE);
        // Same flow as QQ, but with the to_qzone path and share=qzone.
        Intent qzone = waitForNext();
        assertTrue(qzone.getDataString().startsWith("mqqapi://share/to_qzone"));
        assertTrue(SkinRoutes.longUrlOf(qzone.getStringExtra("targetUrl")).contains("share=qzone&inviteCode=" + CODE));
    }

    @Test
    public void theShortUrlIsAskedOnceThenReadFromThePrefs() {
        // System.nanoTime makes the long URL new to the prefs, so the first call cannot be
        // answered from a cache left by an earlier test.
        String longUrl = "http://static.example/web/external/dec2/index.html?share=sms&inviteCode=" + CODE + "&t=" + System.nanoTime();
        List<String> got = new ArrayList<>();
        // The counter is compared relative to this reading because the stub server is static and
        // shared by the tests of the class.
        int calls = SkinRoutes.shortUrlCalls();
        ShareInfo.getShortUrl(longUrl, "c", (url, content) -> got.add(url + "|" + content));
        waitFor(() -> got.size() == 1);
        assertEquals(calls + 1, SkinRoutes.shortUrlCalls());
        // Splits the callback's "url|content" record at '|'; the content "c" is passed through
        // unchanged.
        String shortUrl = got.get(0).substring(0, got.get(0).indexOf('|'));
        assertEquals(longUrl, SkinRoutes.longUrlOf(shortUrl));
        // The short URL is cached in prefs under the long URL itself as the key.
        assertEquals(shortUrl, PrefUtil.getKeyString(longUrl, null));

        // This second call is answered from the prefs synchronously: got.get(1) is read without
        // waiting, and the server count stays at calls + 1.
        ShareInfo.getShortUrl(longUrl, "d", (url, content) -> got.add(url + "|" + content));
        assertEquals(shortUrl + "|d", got.get(1));
        assertEquals(calls + 1, SkinRoutes.shortUrlCalls());
    }

    @Test
    public void aRefusedShortUrlSharesNothing() throws Exception {
        List<String> got = new ArrayList<>();
        int calls = SkinRoutes.shortUrlCalls();
        // An empty long URL still reaches the server once, but the callback must never run.
        ShareInfo.getShortUrl("", "c", (url, content) -> got.add(url));
        waitFor(() -> SkinRoutes.shortUrlCalls() == calls + 1);
        // The sleep and idle give a late reply time to post to the main looper, so an empty list
        // means no callback, not a slow one.
        Thread.sleep(200);
        idle();
        assertTrue(got.isEmpty());
    }
}
