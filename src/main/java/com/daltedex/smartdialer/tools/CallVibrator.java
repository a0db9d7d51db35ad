/*
 * Gives short vibration feedback on call events. Hanging up an incoming or outgoing call vibrates
 * when the "hangup_vibrate" preference is on, and a connected call vibrates when
 * "connected_vibrate" is on, each defaulting to its boolean resource. New incoming and outgoing
 * calls produce no vibration.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.utils.FeedbackUtil;

public class CallVibrator extends SimpleCallStateListener {

    /**
     * The same length is passed to FeedbackUtil.playVibration for every event that vibrates.
     */
    private final int VIBRATE_LEN = 50;

    @Override
    public void onHangupIncomingCall(ModelManager modelManager, String strIncomingNumber) {
        if (PrefUtil.getKeyBooleanRes("hangup_vibrate", R.bool.pref_hangup_virbrate_default)) {
            FeedbackUtil.playVibration(VIBRATE_LEN);
        }
    }

    @Override
    public void onHangupOutgoingCall(ModelManager modelManager, String strOutgoingNumber, String strOutgoingSource) {
        if (PrefUtil.getKeyBooleanRes("hangup_vibrate", R.bool.pref_hangup_virbrate_default)) {
            FeedbackUtil.playVibration(VIBRATE_LEN);
        }
    }

    @Override
    public void onOutgoingCallConnected(ModelManager modelManager, String strOutgoingNumber) {
        if (PrefUtil.getKeyBooleanRes("connected_vibrate", R.bool.pref_connected_virbrate_default)) {
            FeedbackUtil.playVibration(VIBRATE_LEN);
        }
    }

    @Override
    public void onIncomingCallConnected(ModelManager modelManager, String strIncomingNumber) {
        if (PrefUtil.getKeyBooleanRes("connected_vibrate", R.bool.pref_connected_virbrate_default)) {
            FeedbackUtil.playVibration(VIBRATE_LEN);
        }
    }

    /**
     * Left empty, so a ringing or dialled call on its own causes no feedback.
     */
    @Override
    public void onIncomingCall(Context context, ModelManager modelManager, String strIncomingNumber) {

    }

    @Override
    public void onOutgoingCall(ModelManager modelManager, String strOutgoingNumber) {

    }
}
