package com.daltedex.smartdialer.telephony;

import android.telephony.PhoneStateListener;

/** Call-state listener of the HTC T328 dual-SIM phones (their second SIM has its own listener). */
public class CMHtcT328PhoneStateListener extends PhoneStateListener {
}
