package com.daltedex.smartdialer.voip.c2c.assetinfo.verify;

/** Told when the real-name verification has finished and its withdrawal went through. */
public interface IIDVerifyCallback {
    void verifyFinish();
}
