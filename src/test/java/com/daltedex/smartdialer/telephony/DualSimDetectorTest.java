/*
 * Exercises DualSimDetector's three ways of learning how a phone tells its SIMs apart. It reads
 * call broadcast extras, reads call log rows, and checks cloud-supplied info against the phone.
 * Each test builds its input with extras() or DualSimTestHost and reads the result from a
 * DualSimInfo that the detector fills in. Phone and call log state live in application-wide
 * shadows, so each test sets them before calling the detector.
 */
package com.daltedex.smartdialer.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;

import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class DualSimDetectorTest extends AppTest {
    private final DualSimDetector mDetector = new DualSimDetector();
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds a Bundle from alternating key and value arguments. Integer values go in as ints and
     * any other value is cast to String, so the argument count must be even and every key a
     * String.
     */
    private static Bundle extras(Object... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) {
                b.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            } else {
                b.putString((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        return b;
    }

    @Test
    public void slotExtraIsTheNumberTakingOneValuePerCall() {
        DualSimInfo info = new DualSimInfo();
        // "phone" is the same on both calls, "seq" changes on every broadcast, the number is text.
        assertTrue(mDetector.detectDualSlotForManualTry(mContext, Arrays.asList(
                extras("phone", 0, "seq", 1, "subscription", 7, "number", "54321"),
                extras("phone", 0, "seq", 2, "subscription", 7),
                extras("phone", 0, "seq", 3, "subscription", 9, "number", "54321")), info));
        // The chosen key is "subscription": its value stays 7 for the first call and becomes 9 for
        // the second, giving slot one and slot two.
        assertEquals("subscription", info.slotKey);
        assertEquals(7, info.slotOne);
        assertEquals(9, info.slotTwo);

        // A lone "phone" extra that never changes cannot separate two calls, so detection fails.
        assertFalse(mDetector.detectDualSlotForManualTry(mContext, Arrays.asList(
                extras("phone", 0), extras("phone", 0)), new DualSimInfo()));
    }

    @Test
    public void callLogMustShowTestCallsFromTwoSims() {
        DualSimInfo info = new DualSimInfo();
        Object[][] calls = {{"10086", CallLog.Calls.OUTGOING_TYPE, "2"},
                {"54321", CallLog.Calls.INCOMING_TYPE, "2"},
                {"54321", CallLog.Calls.OUTGOING_TYPE, "1"}};
        DualSimTestHost.callLog(calls);
        // The same rows fail when the last argument is true and succeed when it is false. Success
        // gives SIM id "1" as logOne and "2" as logTwo.
        assertFalse(mDetector.detectDualSimIdFromCallLog(mContext, info, 1, true));
        DualSimTestHost.callLog(calls);
        assertTrue(mDetector.detectDualSimIdFromCallLog(mContext, info, 1, false));
        assertEquals("1", info.logOne);
        assertEquals("2", info.logTwo);
    }

    @Test
    public void cloudInfoIsVerifiedAgainstThePhone() throws Exception {
        // Info is parsed from its key=value string form, with pairs separated by semicolons.
        DualSimInfo info = DualSimInfo.loadFromString("slot_key=slot;slot_one=0;slot_two=1;uri=content://icc/adn/subId/");
        DualSimTestHost.phone(1);
        assertEquals(1, TPTelephonyManager.getInstance().getReadySim());
        // With one ready SIM, the info is judged to be single-SIM mode.
        assertEquals(DualSimTelephonySync.MODE_SINGLE, mDetector.verifyDualInfo(mContext, info, true));
        DualSimTestHost.phone(2);
        // getReadySim returns 1 for one ready slot and 3 for two.
        assertEquals(3, TPTelephonyManager.getInstance().getReadySim());
        // No per-SIM contacts on this phone.
        assertEquals(DualSimTelephonySync.MODE_DUAL, mDetector.verifyDualInfo(mContext, info, true));
        // With both slot values at 0, nothing tells the SIMs apart, and verification returns 0.
        info.slotTwo = 0;
        assertEquals(0, mDetector.verifyDualInfo(mContext, info, true));
        try {
            // This marker, which the screens test sees stored as cloud fields, is not parseable
            // info, so loadFromString throws DSIFormatException.
            DualSimInfo.loadFromString("<dual-empty>");
            fail();
        } catch (DualSimInfo.DSIFormatException expected) {
        }
    }
}
