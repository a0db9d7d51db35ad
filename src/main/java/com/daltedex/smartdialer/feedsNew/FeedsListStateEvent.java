package com.daltedex.smartdialer.feedsNew;

/** Tells the feeds list to refresh or to show a hint of the day. */
public class FeedsListStateEvent {
    public static final int STATE_SIGN_IN = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_RED_PACKET = 5;
    public final int state;
    public final int tu;

    public FeedsListStateEvent(int state, int tu) {
        this.state = state;
        this.tu = tu;
    }
}
