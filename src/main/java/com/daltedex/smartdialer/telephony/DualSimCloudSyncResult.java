package com.daltedex.smartdialer.telephony;

/** Outcome of a cloud dual-SIM lookup. */
public enum DualSimCloudSyncResult {
    GET_CLOUD_CONNECTOR_SUCESSED,
    GET_CLOUD_CONNECTOR_FAILED,
    GET_CLOUD_CONNECTOR_INTERRUPT
}
