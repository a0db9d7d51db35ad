package com.daltedex.deepsleep.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll under the finger and settle on the one nearest the centre,
 * which is then reported as selected.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(int index, String item);
    }

    public interface OnInterScrollListener {
        void onScroll();

        void onDone();
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<>();
    private OnItemSelectedListener mSelectedListener;
    private OnInterScrollListener mScrollListener;
    /** Scroll position in items: 0 shows the first item in the centre. */
    private float mOffset;
    private float mLastY;
    private ValueAnimator mSettleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        mLinePaint.setColor(0x66FFFFFF);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setItems(List<String> items, int initialIndex) {
        mItems = items == null ? new ArrayList<>() : items;
        mOffset = Math.max(0, Math.min(initialIndex, mItems.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnInterScrollListener(OnInterScrollListener listener) {
        mScrollListener = listener;
    }

    private float itemHeight() {
        int h = getHeight() > 0 ? getHeight() : (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
        return h / (float) VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSettleAnimator != null) {
                    mSettleAnimator.cancel();
                }
                mLastY = event.getY();
                if (mScrollListener != null) {
                    mScrollListener.onScroll();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += (mLastY - event.getY()) / itemHeight();
                mOffset = Math.max(0, Math.min(mOffset, mItems.size() - 1));
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle() {
        final int target = Math.round(mOffset);
        mSettleAnimator = ValueAnimator.ofFloat(mOffset, target);
        mSettleAnimator.setDuration(200);
        mSettleAnimator.setInterpolator(new DecelerateInterpolator());
        mSettleAnimator.addUpdateListener(a -> {
            mOffset = (Float) a.getAnimatedValue();
            invalidate();
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mOffset = target;
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(target, mItems.get(target));
                }
                if (mScrollListener != null) {
                    mScrollListener.onDone();
                }
            }
        });
        mSettleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < mItems.size(); i++) {
            float y = centerY + (i - mOffset) * itemHeight;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            mTextPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(mItems.get(i), getWidth() / 2f, y - textOffset, mTextPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);
    }
}
