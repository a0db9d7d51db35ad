package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.widget.FrameLayout;

/** The task center's red-packet countdown over a video. */
public class VideoTaskView extends FrameLayout {
    public VideoTaskView(Context context) {
        super(context);
    }
}
