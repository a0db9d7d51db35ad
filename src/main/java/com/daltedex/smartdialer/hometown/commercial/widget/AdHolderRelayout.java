/*
 * Passes each touch event that reaches the row, down, move and up alike, to an optional listener
 * before normal dispatch. The listener therefore sees taps even when a child view consumes them.
 * Its call has no effect on dispatch, which goes on the same either way.
 */
package com.daltedex.smartdialer.hometown.commercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.daltedex.smartdialer.hometown.commercial.interfaces.ITouchEventListener;

/** An ad row's frame that lets a listener see every touch before the row handles it. */
public class AdHolderRelayout extends RelativeLayout {
    private ITouchEventListener mTouchEventListener;

    public AdHolderRelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null clears the listener, and the touch events then go through untouched.
     */
    public void setTouchEvent(ITouchEventListener listener) {
        mTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchEventListener != null) {
            mTouchEventListener.onTouchEventListen(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
