package com.daltedex.smartdialer.utils.photo;

import android.content.Context;
import android.util.AttributeSet;

/** A contact's photo in a list row, drawn in a circle. */
public class CircularPhotoView extends com.daltedex.andes.tools.photo.CircularPhotoView {
    public CircularPhotoView(Context context) {
        super(context);
    }

    public CircularPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
