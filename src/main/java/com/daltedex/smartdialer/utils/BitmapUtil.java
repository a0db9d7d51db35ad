package com.daltedex.smartdialer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltedex.base.tplog.TLog;

public class BitmapUtil {

    /** The image of the file; null when it is missing, no image or too big for the memory. */
    public static Bitmap getBitmapFromFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            TLog.printStackTrace(e);
            return null;
        }
    }
}
