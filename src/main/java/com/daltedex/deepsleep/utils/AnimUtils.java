/*
 * Static helpers that build a fresh view animation per call and start it immediately on the given
 * views, plus two factories that return LayoutAnimationControllers staggering a fade-and-slide
 * across a ViewGroup's children. No state is shared between calls; the listener overloads only
 * attach the listener to the animation they create.
 */
package com.daltedex.deepsleep.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class AnimUtils {
    /**
     * Fades from transparent to opaque; fillAfter keeps the final alpha once the animation ends.
     */
    public static void alphaIn(View v, int timeMillis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(timeMillis);
        v.startAnimation(alphaAnimation);
    }

    public static void alphaIn(View v, int timeMillis, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(listener);
        alphaAnimation.setDuration(timeMillis);
        v.startAnimation(alphaAnimation);
    }

    /**
     * fillAfter keeps the view drawn transparent after the fade, but its visibility is unchanged,
     * so it still occupies layout space.
     */
    public static void alphaOut(View v, int timeMillis, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(listener);
        alphaAnimation.setDuration(timeMillis);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Wraps the view in a one-element list and uses the fixed 1200 ms shrink with no listener.
     */
    public static void scaleIn(View v) {
        ArrayList<View> views = new ArrayList<>();
        views.add(v);
        scaleIn(views, null);
    }

    /**
     * Shrinks from full size to zero around each view's centre over 1200 ms; fillAfter is false,
     * so each view is drawn at full size again when it ends. One Animation instance is started on
     * every view in the list.
     */
    public static void scaleIn(List<View> views, Animation.AnimationListener listener) {
        Animation inAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f); // Set animation
        inAnimation.setFillAfter(false);
        inAnimation.setDuration(1200);
        inAnimation.setAnimationListener(listener);
        for (View v : views) {
            v.startAnimation(inAnimation);
        }
    }

    /**
     * Grows from 60% to full size around the centre, leaving the view at its normal size
     * afterwards.
     */
    public static void scaleOut(View v, int timeMillis, Animation.AnimationListener listener) {
        Animation outAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f); // Set animation
        outAnimation.setFillAfter(false);
        outAnimation.setDuration(timeMillis);
        outAnimation.setAnimationListener(listener);
        v.startAnimation(outAnimation);
    }

    /**
     * Each child fades in while sliding up from one own-height below to its place over 500 ms. The
     * 0.15 delay is a fraction of that duration, so each child starts 75 ms after the previous
     * one, in child order.
     */
    public static LayoutAnimationController getScrollFromBottomController() {
        AnimationSet set = new AnimationSet(true);

        Animation trans = new AlphaAnimation(0.0f, 1.0f);
        trans.setDuration(500);
        trans.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(trans);

        // trans is reused; the alpha animation was already added to the set, so reassigning it
        // does not drop it.
        trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        trans.setDuration(500);
        trans.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(trans);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.15f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * Each child fades out while sliding down by its own height over 1000 ms, staggered by 0.15 ×
     * 1000 = 150 ms in child order.
     */
    public static LayoutAnimationController getScrollFromTopController() {
        AnimationSet set = new AnimationSet(true);

        Animation trans = new AlphaAnimation(1f, 0.0f);
        trans.setDuration(1000);
        trans.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(trans);


        trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        trans.setDuration(1000);
        trans.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(trans);


        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.15f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * Grows from nothing to full size around each view's centre over 1000 ms, with one animation
     * instance shared by all views.
     */
    public static void scaleBigger(List<View> views, Animation.AnimationListener listener) {
        Animation inAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f); // Set animation
        inAnimation.setFillAfter(false);
        inAnimation.setDuration(1000);
        inAnimation.setAnimationListener(listener);
        for (View v : views) {
            v.startAnimation(inAnimation);
        }
    }

    /**
     * Spins a full turn about the centre every timeMillis at constant speed and repeats without
     * end, so it keeps running until the view's animation is cleared or replaced.
     */
    public static void rotate(View v, int timeMillis) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(timeMillis);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        v.startAnimation(rotateAnimation);
    }
}
