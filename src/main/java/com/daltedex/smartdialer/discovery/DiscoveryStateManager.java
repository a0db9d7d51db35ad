package com.daltedex.smartdialer.discovery;

import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;

/**
 * The state the discovery tab shows on its tab-bar button: a refresh mark while its feeds page is
 * in view, else a push, new feeds, or the red packet of a new day.
 */
public class DiscoveryStateManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_RED_PACKET = 2;
    public static final int STATE_REFRESH = 4;
    public static final int STATE_PUSH = 8;
    public static final int STATE_FEEDS_UPDATE = 16;
    private static final DiscoveryStateManager sInst = new DiscoveryStateManager();
    private int mFlags;
    private IStateListener mListener;

    public interface IStateListener {
        void onStateChanged();
    }

    public static DiscoveryStateManager getInst() {
        return sInst;
    }

    public synchronized int getState(boolean visibleHint, int position) {
        if (visibleHint && position == 0) {
            return STATE_REFRESH;
        }
        if ((mFlags & STATE_PUSH) != 0) {
            return STATE_PUSH;
        }
        if ((mFlags & STATE_FEEDS_UPDATE) != 0) {
            return STATE_FEEDS_UPDATE;
        }
        return DateAndTimeUtil.isNextDay("slidedialer_redpacket_time") ? STATE_RED_PACKET : STATE_NONE;
    }

    /** Sets a push or feeds-update flag (any thread). */
    public void addFlag(int flag) {
        synchronized (this) {
            mFlags |= flag;
        }
        notifyChange();
    }

    public void clearAllFlags() {
        synchronized (this) {
            mFlags = 0;
        }
        notifyChange();
    }

    public void setStateListener(IStateListener listener) {
        mListener = listener;
    }

    private void notifyChange() {
        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                IStateListener listener = mListener;
                if (listener != null) {
                    listener.onStateChanged();
                }
            }
        });
    }
}
