package com.daltedex.andes.tools.uitools;

import android.content.Context;

import com.daltedex.andes.tools.photo.CircularPhotoView;

/** The signed-in user's avatar in a title bar. */
public class ProfilePhotoView extends CircularPhotoView {
    public ProfilePhotoView(Context context) {
        super(context);
    }
}
