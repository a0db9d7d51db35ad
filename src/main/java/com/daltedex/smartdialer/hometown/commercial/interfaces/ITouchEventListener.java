/*
 * Callback that receives each MotionEvent passed to it.
 */
package com.daltedex.smartdialer.hometown.commercial.interfaces;

import android.view.MotionEvent;

public interface ITouchEventListener {
    void onTouchEventListen(MotionEvent ev);
}
