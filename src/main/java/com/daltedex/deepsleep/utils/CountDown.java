package com.daltedex.deepsleep.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed; its listener runs on the main thread.
 */
public class CountDown {
    private long mMillisInFuture;
    private long mCountdownInterval = 1000;
    private long mMillisLeft;
    private long mStopTimeInFuture;
    private boolean mRunning;
    private boolean mPause;
    private CountDownListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mPause) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mMillisLeft = 0;
                mRunning = false;
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }
            mMillisLeft = left;
            if (mListener != null) {
                mListener.onTick(left);
            }
            mHandler.postDelayed(this, Math.min(mCountdownInterval, left));
        }
    };

    public void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    public void setCountdownInterval(long countdownInterval) {
        mCountdownInterval = countdownInterval;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public long getMillisInFuture() {
        return mMillisInFuture;
    }

    /**
     * Time still to run; 0 once finished.
     */
    public long getCurrentMillisLeft() {
        if (mRunning && !mPause) {
            return Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
        return mMillisLeft;
    }

    public boolean isPause() {
        return mPause;
    }

    public void start() {
        mHandler.removeCallbacks(mTickRunnable);
        mMillisLeft = mMillisInFuture;
        mPause = false;
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        if (mListener != null) {
            mListener.onStart();
        }
        mHandler.post(mTickRunnable);
    }

    public void pause() {
        if (!mRunning || mPause) {
            return;
        }
        mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mPause = true;
        mHandler.removeCallbacks(mTickRunnable);
    }

    public void resume() {
        if (!mRunning || !mPause) {
            return;
        }
        mPause = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        mHandler.post(mTickRunnable);
    }

    public void cancel() {
        mRunning = false;
        mPause = false;
        mHandler.removeCallbacks(mTickRunnable);
    }

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onStart();
    }
}
