/*
 * Loads an image URL into an ImageView with Glide, which ties the request to the given context's
 * lifecycle.
 */
package com.daltedex.andes.integration.glide.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader {
    public static void loadFromUrl(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }
}
