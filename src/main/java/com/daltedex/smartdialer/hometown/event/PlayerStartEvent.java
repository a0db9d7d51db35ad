package com.daltedex.smartdialer.hometown.event;

/** Posted when a player starts (or a page with one goes away): the other players pause. */
public class PlayerStartEvent {
    public final boolean stopOthers;

    public PlayerStartEvent(boolean stopOthers) {
        this.stopOthers = stopOthers;
    }
}
