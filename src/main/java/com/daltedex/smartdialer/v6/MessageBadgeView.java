package com.daltedex.smartdialer.v6;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The unread-message badge of a title bar. */
public class MessageBadgeView extends TextView {
    public MessageBadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
