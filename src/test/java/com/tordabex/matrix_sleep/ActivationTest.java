package com.tordabex.matrix_sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltedex.deepsleep.http.retrofit.NetHandler;
import com.daltedex.dialer.base.pref.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.server.AccountRoutes;

public class ActivationTest extends AppTest {

    /** The app's start has reported the device. */
    @Before
    public void started() {
        waitFor(() -> PrefUtil.getKeyBoolean("activate", false));
    }

    @Test
    public void theStartActivatesThenLaterReportsAreOpens() {
        String uuid = PrefUtil.getKeyString("uuid", "");
        assertFalse(uuid.isEmpty());
        assertTrue(AccountRoutes.isActivated(uuid));

        Context ctx = RuntimeEnvironment.getApplication();
        NetHandler.getInst().activate(ctx);
        waitFor(() -> AccountRoutes.opens(uuid) == 1);
        assertEquals(uuid, PrefUtil.getKeyString("uuid", ""));
    }

    @Test
    public void rejectedReportLeavesActivateUnset() {
        // the server rejects a report without a device id; the client tries once and retries 3 times
        PrefUtil.deleteKey("activate");
        PrefUtil.setKey("uuid", "");
        int before = AccountRoutes.activationCalls();
        NetHandler.getInst().activate(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountRoutes.activationCalls() == before + 4);
        idle();
        assertFalse(PrefUtil.containsKey("activate"));
    }
}
