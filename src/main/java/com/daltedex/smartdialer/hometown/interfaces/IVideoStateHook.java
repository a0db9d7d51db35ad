/*
 * Hooks for video rendering start, surface loss and play resume.
 */
package com.daltedex.smartdialer.hometown.interfaces;

public interface IVideoStateHook {
    void onRenderingStart();

    void onSurfaceDestroyed();

    void onPlayResume();
}
