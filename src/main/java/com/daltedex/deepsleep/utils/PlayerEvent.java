/*
 * Carries playback state as seven boolean flags plus a countdown remainder and a duration, all
 * held as plain fields. Each setter returns the same instance, so a caller can build one in a
 * chain such as new PlayerEvent().setPauseByDownloading(true).setDuration(d). Nothing here keeps
 * the flags exclusive: several may be true at once, and any flag not set stays false while unset
 * longs stay 0.
 */
package com.daltedex.deepsleep.utils;

public class PlayerEvent {

    private boolean isNormalPlaying;
    private boolean isPauseByInit;
    private boolean isPlayAfterFinish;
    private boolean isPauseByDownloading;
    private boolean isPauseByCountDownPause;
    private boolean isPauseByCountDownFinish;
    private boolean isCountTick;
    /**
     * No unit is fixed here; both long values are stored and returned exactly as given, so sender
     * and receiver must agree on one.
     */
    private long countDownLeftTime;
    private long duration;

    public boolean isNormalPlaying() {
        return isNormalPlaying;
    }

    /**
     * Returning this instead of void is what allows the chained calls; every setter below follows
     * the same pattern.
     */
    public PlayerEvent setNormalPlaying(boolean normalPlaying) {
        isNormalPlaying = normalPlaying;
        return this;
    }

    public boolean isPauseByInit() {
        return isPauseByInit;
    }

    public PlayerEvent setPauseByInit(boolean pauseByInit) {
        isPauseByInit = pauseByInit;
        return this;
    }

    public boolean isPlayAfterFinish() {
        return isPlayAfterFinish;
    }

    public PlayerEvent setPlayAfterFinish(boolean playAfterFinish) {
        isPlayAfterFinish = playAfterFinish;
        return this;
    }

    public boolean isPauseByDownloading() {
        return isPauseByDownloading;
    }

    public PlayerEvent setPauseByDownloading(boolean pauseByDownloading) {
        isPauseByDownloading = pauseByDownloading;
        return this;
    }

    public boolean isPauseByCountDownPause() {
        return isPauseByCountDownPause;
    }

    public PlayerEvent setPauseByCountDownPause(boolean pauseByCountDownPause) {
        isPauseByCountDownPause = pauseByCountDownPause;
        return this;
    }

    public boolean isPauseByCountDownFinish() {
        return isPauseByCountDownFinish;
    }

    public PlayerEvent setPauseByCountDownFinish(boolean pauseByCountDownFinish) {
        isPauseByCountDownFinish = pauseByCountDownFinish;
        return this;
    }

    public boolean isCountTick() {
        return isCountTick;
    }

    public PlayerEvent setCountTick(boolean countTick) {
        isCountTick = countTick;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public PlayerEvent setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getCountDownLeftTime() {
        return countDownLeftTime;
    }

    public PlayerEvent setCountDownLeftTime(long countDownLeftTime) {
        this.countDownLeftTime = countDownLeftTime;
        return this;
    }

}
