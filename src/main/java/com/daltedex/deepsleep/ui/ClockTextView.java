/*
 * A clock display built from five digit TextViews inflated from a layout. setCurrentTime spreads a
 * time string over those slots one character at a time and skips the separator. It hides the first
 * slot when the string is one character shorter.
 */
package com.daltedex.deepsleep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.module_deepsleep.R;

public class ClockTextView extends RelativeLayout {
    private TextView mCurrentTime0;
    private TextView mCurrentTime1;
    private TextView mCurrentTime2;
    private TextView mCurrentTime3;
    private TextView mCurrentTime4;
    private LinearLayout mCurrentTime;

    private int widthSpec = 0;
    private int heightSpec = 0;

    /**
     * All three constructors call init, so the child views exist however the view is created.
     */
    public ClockTextView(Context context) {
        super(context);
        init();
    }

    public ClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this view. The
     * fields must be filled here, or setCurrentTime fails on null views.
     */
    private void init() {
        View.inflate(getContext(), R.layout.layout_clock_text_view, this);
        mCurrentTime = findViewById(R.id.current_time_layout);
        mCurrentTime0 = findViewById(R.id.current_time0);
        mCurrentTime1 = findViewById(R.id.current_time1);
        mCurrentTime2 = findViewById(R.id.current_time2);
        mCurrentTime3 = findViewById(R.id.current_time3);
        mCurrentTime4 = findViewById(R.id.current_time4);
    }

    // Expects "HH:MM" (6 chars, e.g. with a leading digit) or "H:MM" (5 chars); the separator is skipped
    public void setCurrentTime(String currentTime) {
        // For six characters, characters 0 to 2 fill slots 0 to 2 and character 3 is skipped. A
        // string of any other length changes nothing, and null throws.
        if (currentTime.length() == 6) {
            mCurrentTime0.setText(currentTime.substring(0, 1));
            // This shows slot 0 again after a five-character time has hidden it.
            mCurrentTime0.setVisibility(View.VISIBLE);
            mCurrentTime1.setText(currentTime.substring(1, 2));
            mCurrentTime2.setText(currentTime.substring(2, 3));
            mCurrentTime3.setText(currentTime.substring(4, 5));
            mCurrentTime4.setText(currentTime.substring(5, 6));
        } else if (currentTime.length() == 5) {
            mCurrentTime0.setVisibility(View.GONE);
            mCurrentTime1.setText(currentTime.substring(0, 1));
            mCurrentTime2.setText(currentTime.substring(1, 2));
            mCurrentTime3.setText(currentTime.substring(3, 4));
            mCurrentTime4.setText(currentTime.substring(4, 5));
        }
    }
}
