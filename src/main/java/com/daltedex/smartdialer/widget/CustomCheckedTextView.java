package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.widget.CheckedTextView;

/** The check mark of a list row. */
public class CustomCheckedTextView extends CheckedTextView {
    public CustomCheckedTextView(Context context) {
        super(context);
    }
}
