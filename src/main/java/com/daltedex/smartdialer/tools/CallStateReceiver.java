/*
 * Turns the system's phone-state and outgoing-call broadcasts into call events for one
 * CallVibrator. The last state, the outgoing flag and the number stay in static fields from one
 * broadcast to the next. Together they carry a call from ringing or dialling through OFFHOOK to
 * its hang-up, and a state repeated in a row is dropped.
 */
package com.daltedex.smartdialer.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hears the phone's call states and hands them to a CallVibrator. The state lives in static
 * fields, since each broadcast gets a new receiver.
 */
public class CallStateReceiver extends BroadcastReceiver {

    private static final SimpleCallStateListener sListener = new CallVibrator();
    /**
     * Starts as IDLE, so the first RINGING or OFFHOOK broadcast counts as a change.
     */
    private static String sState = TelephonyManager.EXTRA_STATE_IDLE;
    private static boolean sOutgoing;
    private static String sNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            sOutgoing = true;
            sNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // This leaves sState alone. The flag set above is what makes the later OFFHOOK report
            // a connected outgoing call rather than an incoming one.
            sListener.onOutgoingCall(null, sNumber);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The same state may come twice (with and without the number).
        if (state == null || state.equals(sState)) {
            return;
        }
        String last = sState;
        sState = state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            sOutgoing = false;
            sNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            sListener.onIncomingCall(context, null, sNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (sOutgoing) {
                sListener.onOutgoingCallConnected(null, sNumber);
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(last)) {
                sListener.onIncomingCallConnected(null, sNumber);
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(last)) {
            if (sOutgoing) {
                sListener.onHangupOutgoingCall(null, sNumber, null);
            } else {
                sListener.onHangupIncomingCall(null, sNumber);
            }
            sOutgoing = false;
        }
    }
}
