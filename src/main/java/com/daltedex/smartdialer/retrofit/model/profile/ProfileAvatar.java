package com.daltedex.smartdialer.retrofit.model.profile;

/** A new avatar: the image, base64-encoded. */
public class ProfileAvatar {
    public final String avatar;

    public ProfileAvatar(String base64) {
        avatar = base64;
    }
}
