/*
 * Sends phone-state broadcasts to the application and checks that a call vibrates for 50 ms as two
 * prefs choose. With the defaults, only going off-hook vibrates. With hangup_vibrate on and
 * connected_vibrate off, only the return to idle does, and a call that only rang gives none.
 */
package com.daltedex.smartdialer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

public class CallVibratorTest extends AppTest {

    /**
     * Shadow of the system vibrator, read for whether it is vibrating and for the length of the
     * last vibration.
     */
    private ShadowVibrator mShadow;

    @Before
    public void setUp() {
        mShadow = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Each broadcast carries an incoming number, and idle() lets the receiver run before the
     * caller asserts.
     */
    private static void phone(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086"));
        idle();
    }

    private void assertVibrated50() {
        assertTrue(mShadow.isVibrating());
        assertEquals(50, mShadow.getMilliseconds());
        // Cancelling stops the shadow's vibration, so the next isVibrating check sees only what
        // the following broadcast causes.
        RuntimeEnvironment.getApplication().getSystemService(Vibrator.class).cancel();
    }

    @Test
    public void callsVibrateOnConnectAndHangupAsThePrefsSay() {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(mShadow.isVibrating());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertVibrated50();
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(mShadow.isVibrating());

        PrefUtil.setKey("hangup_vibrate", true);
        PrefUtil.setKey("connected_vibrate", false);
        // The outgoing-call broadcast comes before off-hook, so this call was placed rather than
        // rung.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "10010"));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(mShadow.isVibrating());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertVibrated50();

        // a call that rang and was never taken was not hung up
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(mShadow.isVibrating());
    }
}
