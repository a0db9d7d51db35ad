/*
 * Circular avatar that loads a URL through Glide, or shows a given drawable or the default
 * resource; the two non-URL paths cancel any pending Glide load first.
 */
package com.daltedex.andes.tools.uitools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.daltedex.andes.tools.photo.CircularPhotoView;
import com.tordabex.matrix_sleep.R;

/** A user's avatar in a circle: from a URL, a drawable, or the default one. */
public class ContactPhotoView extends CircularPhotoView {
    public ContactPhotoView(Context context) {
        super(context);
    }

    public ContactPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultAvatar() {
        // Without clearing, a load still in flight would later overwrite the image set here.
        Glide.clear(this);
        setImageResource(R.drawable.contact_photo_default);
    }

    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            setDefaultAvatar();
            return;
        }
        // The placeholder shows while loading; dontAnimate skips Glide's crossfade.
        Glide.with(getContext()).load(url).placeholder(R.drawable.contact_photo_default).dontAnimate().into(this);
    }

    public void setImage(Drawable drawable) {
        Glide.clear(this);
        setImageDrawable(drawable);
    }
}
