/*
 * Gives every call state an empty default, so a subclass such as CallVibrator overrides only the
 * states it needs. CallStateReceiver calls these methods with a null modelManager and, on an
 * outgoing hang-up, a null source.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;

import com.daltedex.smartdialer.model.ModelManager;

/** Hears the states of phone calls; each state does nothing unless a subclass overrides it. */
public abstract class SimpleCallStateListener {

    /**
     * This is the only callback to which CallStateReceiver passes its broadcast context.
     */
    public void onIncomingCall(Context context, ModelManager modelManager, String strIncomingNumber) {
    }

    public void onOutgoingCall(ModelManager modelManager, String strOutgoingNumber) {
    }

    public void onIncomingCallConnected(ModelManager modelManager, String strIncomingNumber) {
    }

    public void onOutgoingCallConnected(ModelManager modelManager, String strOutgoingNumber) {
    }

    public void onHangupIncomingCall(ModelManager modelManager, String strIncomingNumber) {
    }

    public void onHangupOutgoingCall(ModelManager modelManager, String strOutgoingNumber, String strOutgoingSource) {
    }
}
