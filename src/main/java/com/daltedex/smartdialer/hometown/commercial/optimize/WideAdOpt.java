package com.daltedex.smartdialer.hometown.commercial.optimize;

import android.view.View;

/** The touch handling of a wide ad in a post list. */
public class WideAdOpt extends AbsAdOpt {
    public WideAdOpt(View view, String switchKey) {
        super(view, switchKey);
    }
}
