package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The switch of the newer settings screens; it works like TSwitch. */
public class TSwitchNew extends TSwitch {

    public TSwitchNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
