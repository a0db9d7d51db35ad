package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/** A contact row that can be checked. */
public class ListCheckItem extends RelativeLayout {
    public ListCheckItem(Context context) {
        super(context);
    }
}
