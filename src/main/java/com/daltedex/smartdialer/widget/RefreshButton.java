package com.daltedex.smartdialer.widget;

import android.content.Context;
import android.widget.ImageView;

/** The reload button of a title bar. */
public class RefreshButton extends ImageView {
    public RefreshButton(Context context) {
        super(context);
    }
}
