/*
 * equals delegates to Android's TextUtils; isEmpty treats null and zero length as empty.
 */
package com.daltedex.andes.utils;

public class TextUtils {
    public static boolean equals(CharSequence a, CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
