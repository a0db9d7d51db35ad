/*
 * Before each draw, checks whether the drawable is a BitmapDrawable whose bitmap is null or
 * recycled, and if so logs and skips the frame, since drawing a recycled bitmap makes Canvas
 * throw.
 */
package com.daltedex.deepsleep.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltedex.base.tplog.TLog;

/**
 * Full-screen background image that skips drawing a bitmap that has been recycled meanwhile.
 */
public class SMImageview extends ImageView {
    private static final String TAG = "SMImageview";

    public SMImageview(Context context) {
        super(context);
    }

    public SMImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Other drawable types go straight to normal drawing without this check.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                TLog.w(TAG, "skip drawing a recycled bitmap");
                // The view draws nothing for this frame.
                return;
            }
        }
        super.onDraw(canvas);
    }
}
