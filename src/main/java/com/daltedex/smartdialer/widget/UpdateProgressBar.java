/*
 * Keeps a progress from 0 to 100 and, before TextView paints its text, draws a shaded done part
 * and two optional drawables, only while the progress is strictly between 0 and 100.
 */
package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button whose text sits over a download progress: while 0 < progress < 100 the done part is
 * shaded, the progress drawable rides at its front edge and the second drawable waits at the end.
 */
public class UpdateProgressBar extends TextView {

    private final Paint mDonePaint = new Paint();
    private Drawable mProgressDrawable;
    private Drawable mSecondDrawable;
    private int mProgress;

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDonePaint.setColor(0x33000000);
    }

    public void setProgress(int progress) {
        // Clamps, so 150 becomes 100 and -5 becomes 0; both ends hide the overlay.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
    }

    public void setSecondDrawable(Drawable drawable) {
        mSecondDrawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress > 0 && mProgress < 100) {
            // Integer math: w = 300 and progress 40 give x = 120, the right edge of the shade.
            int w = getWidth(), h = getHeight(), x = w * mProgress / 100;
            canvas.drawRect(0, 0, x, h, mDonePaint);
            drawAt(canvas, mSecondDrawable, w - h / 2);
            // Drawn after the second drawable so it lies on top where the two overlap near the
            // end.
            drawAt(canvas, mProgressDrawable, x);
        }
        // Called last so the text is painted over the shade and the drawables.
        super.onDraw(canvas);
    }

    private void drawAt(Canvas canvas, Drawable drawable, int centerX) {
        if (drawable != null) {
            int size = getHeight() / 2;
            // Each drawable gets a square of side h/2, vertically from h/4 to 3h/4 and centred on
            // centerX; with h = 40 and centerX = 120 the bounds are 110,10 to 130,30.
            drawable.setBounds(centerX - size / 2, size / 2, centerX + size / 2, size / 2 + size);
            drawable.draw(canvas);
        }
    }
}
