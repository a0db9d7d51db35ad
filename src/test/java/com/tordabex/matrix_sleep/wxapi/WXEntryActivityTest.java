/*
 * Drives WXEntryActivity with a SendMessageToWX.Resp packed into its start intent, and checks
 * where the result goes. The destinations are the tag callback registered with
 * WXShareCallbackManager, the JavaScript callback set on a WebView through WXShareManager, a
 * toast, and a broadcast. answer() registers a recording callback for the tag and builds the
 * response. Unless a transaction is given, it uses one from generateTransaction(tag). Each result
 * is recorded in mResults as "ok" or "code message".
 */
package com.tordabex.matrix_sleep.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.daltedex.smartdialer.websearch.WebViewAdapter;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivityTest extends AppTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mResults = new ArrayList<>();

    /**
     * Registers the callback before generating the transaction, then runs only create(). Every
     * assertion that follows therefore requires the result to be handled during onCreate.
     */
    private WXEntryActivity answer(String tag, int errCode, String transaction) {
        WXShareCallbackManager.getInstance().registerCallback(tag, new ShareCallback() {
            @Override
            public void onShareSucceed() {
                mResults.add("ok");
            }

            @Override
            public void onShareFail(int errorCode, String errorMsg) {
                mResults.add(errorCode + " " + errorMsg);
            }
        });
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The same errStr is used for every case, so a failure is recorded as "-2 cancelled" for
        // ERR_USER_CANCEL.
        resp.errStr = "cancelled";
        resp.transaction = transaction != null ? transaction : WXShareCallbackManager.getInstance().generateTransaction(tag);
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras the activity is started with.
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent(mApp, WXEntryActivity.class).putExtras(extras)).create().get();
    }

    /**
     * Returns the most recent broadcast, or null if none was sent.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void shareSuccessReachesCallbacksPageToastAndBroadcast() {
        WebView page = new WebView(mApp);
        // Pages get their result as a "javascript:onShare(...)" load with true or false.
        WXShareManager.getInstance().setResultCallback(new WebViewAdapter(page), "onShare");
        WXEntryActivity activity = answer("invite", BaseResp.ErrCode.ERR_OK, null);

        assertEquals("[ok]", mResults.toString());
        assertEquals("javascript:onShare(true)", shadowOf(page).getLastLoadedUrl());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so success is announced only once.
        assertEquals(1, ShadowToast.shownToastCount());
        Intent broadcast = lastBroadcast();
        assertEquals("action_weixin_share", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("extra_weixin_share_success", false));
        // The broadcast tag starts with the tag that answer() registered.
        assertTrue(broadcast.getStringExtra("extra_weixin_share_tag").startsWith("invite"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareFailureIsReportedWithItsCode() {
        WebView page = new WebView(mApp);
        WXShareManager.getInstance().setResultCallback(new WebViewAdapter(page), "onShare");
        answer("timeline", BaseResp.ErrCode.ERR_USER_CANCEL, null);

        assertEquals("[-2 cancelled]", mResults.toString());
        assertEquals("javascript:onShare(false)", shadowOf(page).getLastLoadedUrl());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(lastBroadcast().getBooleanExtra("extra_weixin_share_success", true));
    }

    @Test
    public void contactShareAndUnknownTransactionsAreLeftAlone() {
        // A transaction with the "share_contact" prefix gives neither a toast nor a broadcast.
        answer("contact", BaseResp.ErrCode.ERR_OK, "share_contact1700000000000");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(null, lastBroadcast());

        // a success without a transaction reaches no tag callback and shows nothing
        answer("other", BaseResp.ErrCode.ERR_OK, "");
        // Neither answer's callback ran: both carried their own transaction instead of one
        // generated for the tag.
        assertTrue(mResults.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
