/*
 * Called by the hint pages' buttons to ask the owning page to load again.
 */
package com.daltedex.smartdialer.pages.listeners;

public interface RetryListener {
    void retry();
}
