package com.daltedex.smartdialer.nearby.listeners;

public interface ScrollListener {
    void scrollToTop();
}
