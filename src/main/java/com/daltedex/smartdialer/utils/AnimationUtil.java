/*
 * Builds an expand animation for the caller to start. One measurement fixes the full height, and
 * then each frame sets the layout height.
 */
package com.daltedex.smartdialer.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationUtil {

    /** Grows the view's height from 0 to its wrapped height over the given time. */
    public static Animation createExpandAnimation(final View view, int durationMillis) {
        int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        // Uses the parent's width when the parent is laid out, so wrapped text measures its true
        // height.
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int target = view.getMeasuredHeight();
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (params != null) {
                    // With a target of 200 px, the height is 50 at time 0.25. At the end it
                    // becomes WRAP_CONTENT, so later content still resizes the view.
                    params.height = interpolatedTime >= 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (target * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationMillis);
        return animation;
    }
}
