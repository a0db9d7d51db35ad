/*
 * Lets code turn touch paging of a ViewPager on and off; while off, both touch hooks return false
 * without reaching ViewPager, so swipes are ignored while setCurrentItem still changes pages.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be switched off; pages then change only by code. */
public class DiscoveryCustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves as a plain ViewPager until setCanScroll(false) is called.
     */
    private boolean mCanScroll = true;

    public DiscoveryCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
