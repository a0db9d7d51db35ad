package com.daltedex.deepsleep.utils;

/**
 * Sent to AudioListenService: with countDownInit set, the sleep timer restarts at countDuration ms.
 */
public class AudioServiceEvent {
    private boolean countDownInit;
    private int countDuration;

    public boolean isCountDownInit() {
        return countDownInit;
    }

    public int getCountDuration() {
        return countDuration;
    }

    public AudioServiceEvent setCountDuration(int countDuration) {
        this.countDuration = countDuration;
        this.countDownInit = true;
        return this;
    }
}
