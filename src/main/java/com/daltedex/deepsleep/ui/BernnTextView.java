/*
 * A TextView that, when inflated from XML, switches its typeface to the bernn font that FontHelper
 * loads from assets.
 */
package com.daltedex.deepsleep.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltedex.deepsleep.utils.FontHelper;

public class BernnTextView extends TextView {

    public BernnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTypeface(FontHelper.getFont(getContext(), "fonts/bernn.ttf"));
    }
}
