package com.daltedex.deepsleep.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Zoom transition from a tapped view's on-screen rectangle to a full-size target view.
 */
public class ZoomAnimationUtils {
    private static final int DURATION = 400;

    public static ZoomInfo getZoomInfo(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ZoomInfo(location[0], location[1], view.getWidth(), view.getHeight());
    }

    /**
     * Scales and moves target from the rectangle in from to its own place and size.
     */
    public static void startZoomUpAnim(final ZoomInfo from, final View target, final Animator.AnimatorListener listener) {
        if (from == null || target == null) {
            return;
        }
        target.post(() -> {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            if (target.getWidth() == 0 || target.getHeight() == 0 || from.width == 0 || from.height == 0) {
                return;
            }
            target.setPivotX(0);
            target.setPivotY(0);
            target.setScaleX(from.width / (float) target.getWidth());
            target.setScaleY(from.height / (float) target.getHeight());
            target.setTranslationX(from.screenX - location[0]);
            target.setTranslationY(from.screenY - location[1]);
            android.view.ViewPropertyAnimator animator = target.animate().scaleX(1f).scaleY(1f)
                    .translationX(0).translationY(0).setDuration(DURATION)
                    .setInterpolator(new DecelerateInterpolator());
            if (listener != null) {
                animator.setListener(listener);
            }
            animator.start();
        });
    }

    /**
     * Puts drawable behind view and animates its alpha through the given values.
     */
    public static void startBackgroundAlphaAnim(View view, final ColorDrawable drawable, int... alpha) {
        if (view == null || drawable == null || alpha == null || alpha.length == 0) {
            return;
        }
        drawable.setAlpha(alpha[0]);
        view.setBackground(drawable);
        ValueAnimator animator = ValueAnimator.ofInt(alpha);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> drawable.setAlpha((Integer) a.getAnimatedValue()));
        animator.start();
    }

    public static class ZoomInfo implements Parcelable {
        public final int screenX;
        public final int screenY;
        public final int width;
        public final int height;

        public ZoomInfo(int screenX, int screenY, int width, int height) {
            this.screenX = screenX;
            this.screenY = screenY;
            this.width = width;
            this.height = height;
        }

        protected ZoomInfo(Parcel in) {
            this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(screenX);
            dest.writeInt(screenY);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ZoomInfo> CREATOR = new Creator<ZoomInfo>() {
            @Override
            public ZoomInfo createFromParcel(Parcel in) {
                return new ZoomInfo(in);
            }

            @Override
            public ZoomInfo[] newArray(int size) {
                return new ZoomInfo[size];
            }
        };
    }
}
