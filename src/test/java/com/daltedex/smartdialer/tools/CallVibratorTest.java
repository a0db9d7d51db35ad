package com.daltedex.smartdialer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

public class CallVibratorTest extends AppTest {

    private final CallVibrator mVibrator = new CallVibrator();
    private ShadowVibrator mShadow;

    @Before
    public void setUp() {
        mShadow = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private void assertVibrated50() {
        assertTrue(mShadow.isVibrating());
        assertEquals(50, mShadow.getMilliseconds());
        RuntimeEnvironment.getApplication().getSystemService(Vibrator.class).cancel();
    }

    @Test
    public void vibratesOnConnectAndHangupAsThePrefsSay() {
        mVibrator.onIncomingCall(RuntimeEnvironment.getApplication(), null, "10086");
        mVibrator.onOutgoingCall(null, "10086");
        assertFalse(mShadow.isVibrating());

        mVibrator.onOutgoingCallConnected(null, "10086");
        assertVibrated50();
        mVibrator.onIncomingCallConnected(null, "10086");
        assertVibrated50();
        mVibrator.onHangupIncomingCall(null, "10086");
        mVibrator.onHangupOutgoingingCall(null, "10086", "dialer");
        assertFalse(mShadow.isVibrating());

        PrefUtil.setKey("hangup_vibrate", true);
        PrefUtil.setKey("connected_vibrate", false);
        mVibrator.onIncomingCallConnected(null, "10086");
        assertFalse(mShadow.isVibrating());
        mVibrator.onHangupOutgoingingCall(null, "10086", "dialer");
        assertVibrated50();
        mVibrator.onHangupIncomingCall(null, "10086");
        assertVibrated50();
    }
}
