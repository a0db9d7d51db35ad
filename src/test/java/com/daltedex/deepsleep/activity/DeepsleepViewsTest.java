/*
 * Tests three deep-sleep views in Robolectric activities: ClockTextView's five digit slots,
 * BernnTextView's non-default typeface, and the Catchable layouts that survive a child's drawing
 * failure, record it in PrefUtil and finish their activity only the first time.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.daltedex.deepsleep.ui.BernnTextView;
import com.daltedex.deepsleep.ui.ClockTextView;
import com.daltedex.deepsleep.ui.baseviewgroup.CatchableLinearLayout;
import com.daltedex.deepsleep.ui.baseviewgroup.CatchableRelativeLayout;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepsleepViewsTest extends AppTest {

    /**
     * Reads the five slot views in order, writing '_' for any slot that is not visible.
     */
    private static String digits(View clock) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.current_time0, R.id.current_time1, R.id.current_time2, R.id.current_time3, R.id.current_time4}) {
            TextView digit = clock.findViewById(id);
            sb.append(digit.getVisibility() == View.VISIBLE ? digit.getText() : "_");
        }
        return sb.toString();
    }

    @Test
    public void clockShowsMinutesAndSecondsInItsSlots() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ClockTextView clock = new ClockTextView(activity);
        clock.setCurrentTime("07:30");
        // Minutes of two digits leave the first slot hidden; with 105 minutes all five slots are
        // shown.
        assertEquals("_0730", digits(clock));
        clock.setCurrentTime("105:09");
        assertEquals("10509", digits(clock));
    }

    @Test
    public void bernnTextViewUsesTheBernnFont() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An empty attribute set, so any non-default typeface comes from the view itself.
        BernnTextView view = new BernnTextView(activity, Robolectric.buildAttributeSet().build());
        assertNotEquals(Typeface.DEFAULT, view.getTypeface());
    }

    private static final class FailingView extends View {
        FailingView(Activity a) {
            super(a);
        }

        @Override
        public void draw(Canvas canvas) {
            // The message imitates a recycled-bitmap failure; the preference key expected below is
            // the catchTag lock followed by this message's Bitmap@5a1f part.
            throw new RuntimeException("Canvas: trying to use a recycled bitmap android.graphics.Bitmap@5a1f");
        }
    }

    @Test
    public void catchableLayoutsSwallowADrawingFailureAndCloseOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.catchTag, "lock").addAttribute(R.attr.needClose, "true").build();
        CatchableRelativeLayout layout = new CatchableRelativeLayout(activity, attrs);
        layout.addView(new FailingView(activity), 10, 10);
        // Laying out gives the child a 10 by 10 frame so drawing reaches it.
        layout.layout(0, 0, 10, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Must return normally, because the layout catches the child's exception.
        layout.draw(canvas);
        // The default true means this passes only if the key was stored as false.
        assertFalse(PrefUtil.getKeyBoolean("lockBitmap@5a1f", true));
        assertTrue(activity.isFinishing());

        // A fresh activity, so its finishing flag shows only what the linear layout does.
        Activity second = Robolectric.setupActivity(Activity.class);
        CatchableLinearLayout linear = new CatchableLinearLayout(second, attrs);
        linear.addView(new FailingView(second), 10, 10);
        linear.layout(0, 0, 10, 10);
        linear.draw(canvas);
        // the same failure was already recorded, so this screen stays open
        assertFalse(second.isFinishing());
    }
}
