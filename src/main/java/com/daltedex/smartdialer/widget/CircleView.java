/*
 * Draws one anti-aliased filled circle centred in the view; setColor and addShadow change the
 * shared paint and redraw, and onDraw shrinks the circle by the shadow radius so the shadow fits.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A filled circle, optionally with a shadow around it. */
public class CircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowRadius;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shadow layers on shapes are drawn only in software on older Android versions, so the
        // view is kept on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void addShadow(int dx, int dy, int radius, int color) {
        mShadowRadius = radius;
        mPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100 by 80 view with shadow radius 6 gives r = 40 - 6 = 34; a shadow radius of
        // at least half the short side leaves r <= 0 and nothing is drawn.
        float r = Math.min(getWidth(), getHeight()) / 2f - mShadowRadius;
        if (r > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
        }
    }
}
