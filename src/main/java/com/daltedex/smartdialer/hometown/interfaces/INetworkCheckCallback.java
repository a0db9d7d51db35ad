/*
 * Receives the mobile-data dialog's answer: true to play, false on cancel.
 */
package com.daltedex.smartdialer.hometown.interfaces;

public interface INetworkCheckCallback {
    void onNetworkCheckResult(boolean allow);
}
