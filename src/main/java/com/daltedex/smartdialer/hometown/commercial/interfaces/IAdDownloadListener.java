package com.daltedex.smartdialer.hometown.commercial.interfaces;

/** Told when the shared ad has arrived. */
public interface IAdDownloadListener {
    void onDownloadAD();
}
