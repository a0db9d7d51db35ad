/*
 * Draws a two-colour switch from one boolean: setChecked and toggle change it and redraw only on a
 * real change, onMeasure asks for 48 by 28 dp unless the parent fixes the size, and onDraw paints
 * a rounded track with a thumb at its left or right end.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch drawn as a track with a round thumb. A click does not toggle it by itself:
 * its click listener calls toggle() and then reads isChecked().
 */
public class TSwitch extends View implements Checkable {
    private static final int COLOR_ON = 0xFF03A9F4;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;

    public TSwitch(Context context) {
        this(context, null);
    }

    public TSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact parent size and caps the dp default by an at-most size; at
        // density 2 the default is 96 by 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        // The track fills the middle half of the height and its corner radius h/4 is half the
        // track height, so its ends are fully round; for h = 28 it spans y 7 to 21 with radius 7.
        mRect.set(0, h / 4f, w, h * 3f / 4f);
        canvas.drawRoundRect(mRect, h / 4f, h / 4f, mPaint);
        mPaint.setColor(mChecked ? 0xFF0277BD : 0xFFF5F5F5);
        // Radius r - 1 keeps the thumb one pixel inside the view; checked it sits at x = w - r,
        // otherwise at x = r.
        canvas.drawCircle(mChecked ? w - r : r, r, r - 1, mPaint);
    }
}
