/*
 * Checks the app's device activation report against AccountRoutes in the stub server. The @Before
 * waits for the "activate" pref that the app's own start sets, so each test begins with a uuid
 * already reported. The tests cover a repeat activate being counted as an open for the same uuid,
 * logs that carry neither the uuid nor a device id set on the shadow telephony manager, and a
 * rejected report that leaves the pref unset.
 */
package com.tordabex.matrix_sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.daltedex.deepsleep.http.retrofit.NetHandler;
import com.daltedex.dialer.base.pref.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import stub.server.AccountRoutes;

public class ActivationTest extends AppTest {

    /** The app's start has reported the device. */
    @Before
    public void started() {
        // Polls for at most 10 s, running the main looper between polls.
        waitFor(() -> PrefUtil.getKeyBoolean("activate", false));
    }

    @Test
    public void theStartActivatesThenLaterReportsAreOpens() {
        // The start left a non-empty uuid, and the server has marked it activated.
        String uuid = PrefUtil.getKeyString("uuid", "");
        assertFalse(uuid.isEmpty());
        assertTrue(AccountRoutes.isActivated(uuid));

        Context ctx = RuntimeEnvironment.getApplication();
        // A second report for the same uuid counts as an open (the count reaches 1), and the
        // stored uuid stays the same.
        NetHandler.getInst().activate(ctx);
        waitFor(() -> AccountRoutes.opens(uuid) == 1);
        assertEquals(uuid, PrefUtil.getKeyString("uuid", ""));
    }

    @Test
    public void aReleaseBuildLogsNoDeviceIds() {
        String uuid = PrefUtil.getKeyString("uuid", "");
        Application app = RuntimeEnvironment.getApplication();
        // The permission lets the app read the device id, so the log checks below have an id that
        // could leak.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects java.util.logging messages from the OkHttp client logger. The
        // CopyOnWriteArrayList lets network threads publish while the test thread reads.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger okHttp = Logger.getLogger("okhttp3.OkHttpClient");
        okHttp.addHandler(handler);
        // finally removes the handler even if waitFor throws, so the process-wide logger does not
        // keep collecting for later tests.
        try {
            NetHandler.getInst().activate(app);
            waitFor(() -> AccountRoutes.opens(uuid) == 1);
        } finally {
            okHttp.removeHandler(handler);
        }
        for (String line : logged) {
            // The message itself is the failure text, so a failing run shows the offending line.
            assertFalse(line, line.contains(uuid));
        }
        // ShadowLog holds the Android log calls made during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("356938035643809"));
        }
    }

    @Test
    public void rejectedReportLeavesActivateUnset() {
        // the server rejects a report without a device id; the client tries once and retries 3 times
        PrefUtil.deleteKey("activate");
        PrefUtil.setKey("uuid", "");
        // Read before the call because the shared server also counts reports from the app's start
        // and from earlier tests.
        int before = AccountRoutes.activationCalls();
        NetHandler.getInst().activate(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountRoutes.activationCalls() == before + 4);
        // Runs anything posted after the last attempt before checking that the pref is still
        // absent.
        idle();
        assertFalse(PrefUtil.containsKey("activate"));
    }
}
