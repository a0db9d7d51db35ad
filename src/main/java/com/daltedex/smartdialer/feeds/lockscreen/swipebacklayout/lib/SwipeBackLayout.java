/*
 * A FrameLayout that lays out the decor's first child at mContentLeft, once attachToActivity has
 * moved that child into it, and lets a ViewDragHelper move it horizontally. Touch events reach the
 * helper only while the gesture is enabled. The helper's callback decides capture by edge or swipe
 * mode and clamps the drag toward the tracked side. It keeps mContentLeft and mScrollPercent in
 * step, tells listeners of edge touch, threshold crossing and state change, and finishes the
 * activity once the content is fully off screen. Releases and scrollToFinishActivity settle the
 * content through computeScroll.
 */
package com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back container after ikew0ng's SwipeBackLayout (Apache-2.0): it wraps an activity's
 * content, which the user drags away from the tracked edge; released past the threshold it slides
 * out and the activity finishes. Additions: a swipe mode (1: the drag may start anywhere, not only
 * at the edge) and forceSlideViewToZero.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int SWIPE_MODE_EDGE = 0;
    public static final int SWIPE_MODE_ANYWHERE = 1;
    /**
     * A fraction of the content width: on a 1080-pixel view, 0.3 means 324 pixels.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private Activity mActivity;
    private View mContentView;
    private int mEdgeFlag = EDGE_LEFT;
    /**
     * Either EDGE_LEFT or EDGE_RIGHT for the current drag; it picks the clamp side and the release
     * direction.
     */
    private int mTrackingEdge;
    private int mSwipeMode = SWIPE_MODE_EDGE;
    private boolean mEnable = true;
    private float mScrollPercent;
    private boolean mOverThreshold;
    /**
     * The left offset onLayout uses, so a relayout during a drag keeps the content where the drag
     * put it.
     */
    private int mContentLeft;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        // Starts by tracking the default left edge; setEdgeTrackingEnabled later updates both the
        // field and the helper.
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlag);
    }

    public void setSwipeMode(int mode) {
        mSwipeMode = mode;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlag = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /** Puts a partly dragged content back in place at once. */
    public void forceSlideViewToZero() {
        // Any settle or drag in progress is stopped first, so continueSettling cannot move the
        // view again after the reset.
        mDragHelper.abort();
        if (mContentView != null) {
            // Offsets by minus the current left, e.g. content at 250 moves by -250 to 0.
            mContentView.offsetLeftAndRight(-mContentView.getLeft());
        }
        mContentLeft = 0;
        mScrollPercent = 0;
        mOverThreshold = false;
        invalidate();
    }

    /** Slides the content out; the activity finishes when it is gone. */
    public void scrollToFinishActivity() {
        // mContentView is set only by attachToActivity, which must have run before this.
        int width = mContentView.getWidth();
        // With the right edge tracked the content leaves to the left (-width); otherwise it leaves
        // to the right (+width).
        int left = (mEdgeFlag & EDGE_RIGHT) != 0 ? -width : width;
        mTrackingEdge = (mEdgeFlag & EDGE_RIGHT) != 0 ? EDGE_RIGHT : EDGE_LEFT;
        // The settle is driven frame by frame by computeScroll; onViewPositionChanged finishes the
        // activity when the content reaches full width.
        mDragHelper.smoothSlideViewTo(mContentView, left, 0);
        invalidate();
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        // The theme's windowBackground resource id, or 0 when the theme has none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The moved content takes on the window background, because SwipeBackActivityHelper made
        // the window itself transparent.
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        // The order matters: a view has one parent, so the child must leave the decor before it is
        // added here.
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // While enabled, every event is consumed so the helper sees the rest of the gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mContentView != null) {
            // Lays out only the content, shifted by mContentLeft at its measured size; the
            // FrameLayout layout pass is not used.
            mContentView.layout(mContentLeft, 0, mContentLeft + mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // True while the settle is still moving the view; posting another frame keeps the
        // animation running.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // True when the touch began on one of the tracked edges.
            boolean edge = mDragHelper.isEdgeTouched(mEdgeFlag, pointerId);
            if (edge || mSwipeMode == SWIPE_MODE_ANYWHERE) {
                // In anywhere mode, a touch away from the right edge counts as the left edge.
                mTrackingEdge = mDragHelper.isEdgeTouched(EDGE_RIGHT, pointerId) ? EDGE_RIGHT : EDGE_LEFT;
                if (edge) {
                    for (SwipeListener listener : mListeners) {
                        listener.onEdgeTouch(mTrackingEdge);
                    }
                }
                mOverThreshold = false;
                // Capture needs the content view and a tracked edge; e.g. with only EDGE_LEFT
                // tracked, a right-edge touch is refused even in anywhere mode.
                return view == mContentView && (mEdgeFlag & mTrackingEdge) != 0;
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any positive range lets the helper treat the view as horizontally draggable; the
            // real limits come from clampViewPositionHorizontal.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Right drags stay within [-width, 0] and left drags within [0, width]; e.g. at width
            // 1000, a left drag to 1200 is held at 1000.
            return mTrackingEdge == EDGE_RIGHT ? Math.min(0, Math.max(left, -child.getWidth()))
                    : Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            // E.g. left -300 on a width of 1000 gives 0.3.
            mScrollPercent = Math.abs((float) left / mContentView.getWidth());
            invalidate();
            if (mScrollPercent < SCROLL_THRESHOLD) {
                mOverThreshold = false;
            } else if (!mOverThreshold && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                mOverThreshold = true;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }
            // Fully off screen (percent 1), the activity ends with no exit animation; the
            // isFinishing check prevents a second finish.
            if (mScrollPercent >= 1 && mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int left = 0;
            // A left drag goes out on any rightward fling, or with no velocity past 0.3; e.g.
            // width 1000, left 400, xvel 0 settles at 1000. A leftward fling brings it back even
            // past the threshold.
            if (mTrackingEdge == EDGE_LEFT && (xvel > 0 || xvel == 0 && mScrollPercent > SCROLL_THRESHOLD)) {
                left = width;
            } else if (mTrackingEdge == EDGE_RIGHT && (xvel < 0 || xvel == 0 && mScrollPercent > SCROLL_THRESHOLD)) {
                left = -width;
            }
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : mListeners) {
                // Passes the percent from the most recent position change.
                listener.onScrollStateChange(state, mScrollPercent);
            }
        }
    }
}
