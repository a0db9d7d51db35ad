package com.daltedex.smartdialer.profile;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ProfileUtil {
    /** The first step is done when it has both an avatar and a nickname. */
    public static boolean isCompleteInfo(boolean hasAvatar, boolean hasNickname) {
        return hasAvatar && hasNickname;
    }

    /** The bitmap as a base64 JPEG; null for no bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
