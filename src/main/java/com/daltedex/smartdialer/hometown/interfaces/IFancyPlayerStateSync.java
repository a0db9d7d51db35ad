package com.daltedex.smartdialer.hometown.interfaces;

/** The card's play icon, which the shared player shows while paused. */
public interface IFancyPlayerStateSync {
    boolean isPlayIconVisible();

    void setPlayIconVisibility(int visibility);
}
