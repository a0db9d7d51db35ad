package com.daltedex.smartdialer.assist.slideframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tordabex.matrix_sleep.R;

/**
 * The secondary title bar of a screen: a horizontal bar in the function-bar colour holding the
 * views its layout gives it (the back button funcbar_back, a title, maybe a right button).
 */
public class FuncBarSecondaryView extends LinearLayout {

    public FuncBarSecondaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.funcbar_bg);
        }
    }
}
