/*
 * Clips itself to a rounded rectangle through a view outline, and loads pictures with Glide,
 * cropped to fill.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** A picture with round corners, loaded from a local path or a URL. */
public class RoundCornerImageView extends ImageView {
    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 6 dp converted to pixels; at density 3 it is 18 px.
        final float radius = 6 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the current width and height on each outline query, so the corners follow
                // the view's size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipToOutline the outline only shapes the shadow; with it, the image content is
        // cut to the corners.
        setClipToOutline(true);
    }

    public void setImage(String path) {
        // centerCrop fills the view and cuts off the overflow; Glide takes a local path or a URL
        // as the same string.
        Glide.with(getContext()).load(path).centerCrop().into(this);
    }
}
