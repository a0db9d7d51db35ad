/*
 * Receives a video's play progress as a float.
 */
package com.daltedex.smartdialer.hometown.interfaces;

public interface IVideoPlayProgressCallback {
    void onProgress(float progress);
}
