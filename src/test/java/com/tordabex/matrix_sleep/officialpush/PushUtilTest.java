/*
 * Tests PushUtil's token upload, re-upload and unbinding against AccountRoutes, which stores the
 * token under the account's auth token as "MAKER:token". A cookie in PrefEssentialUtil stands for
 * a signed-in account.
 */
package com.tordabex.matrix_sleep.officialpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import stub.server.AccountRoutes;

public class PushUtilTest extends AppTest {
    private static final String SUC = "push_token_to_noah_suc";

    @Test
    public void tokenIsBoundReboundAndUnbound() {
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=user-a; path=/");
        ShadowBuild.setManufacturer("HUAWEI");
        // The vendor argument is sent upper-cased; the SUC pref turns true once the upload
        // succeeds.
        PushUtil.updateToken("pt-1", "xiaomi");
        waitFor(() -> PrefUtil.getKeyBoolean(SUC, false));
        assertEquals("XIAOMI:pt-1", AccountRoutes.pushToken("user-a"));

        // The re-upload takes the maker from the Build manufacturer set above instead; it is done
        // once "last_login_token" holds the account.
        PushUtil.uploadStoredToken();
        waitFor(() -> "user-a".equals(PrefUtil.getKeyString("last_login_token", null)));
        assertEquals("HUAWEI:pt-1", AccountRoutes.pushToken("user-a"));

        PushUtil.unbindStoredToken();
        waitFor(() -> AccountRoutes.pushToken("user-a") == null);
    }

    @Test
    public void uploadWithoutSignInIsNotMarkedDone() {
        // With no cookie, SUC is written as false, yet the token is still kept in
        // PrefEssentialUtil.
        PushUtil.updateToken("pt-2", "meizu");
        waitFor(() -> PrefUtil.containsKey(SUC));
        assertFalse(PrefUtil.getKeyBoolean(SUC, true));
        assertEquals("pt-2", PrefEssentialUtil.getKeyString("noah_push_token", null));
    }
}
