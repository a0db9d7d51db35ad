package com.daltedex.smartdialer.feedsNew;

/** The discovery page now in view. */
public class FeedsListInnerTabChangeEvent {
    public final int position;

    public FeedsListInnerTabChangeEvent(int position) {
        this.position = position;
    }
}
