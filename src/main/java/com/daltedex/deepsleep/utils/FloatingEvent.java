package com.daltedex.deepsleep.utils;

/**
 * Asks the screens to show the floating "now playing" button.
 */
public class FloatingEvent {
    private boolean showFloating;

    public boolean isShowFloating() {
        return showFloating;
    }

    public FloatingEvent setShowFloating(boolean showFloating) {
        this.showFloating = showFloating;
        return this;
    }
}
