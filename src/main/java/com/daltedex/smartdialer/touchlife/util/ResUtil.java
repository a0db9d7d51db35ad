package com.daltedex.smartdialer.touchlife.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltedex.smartdialer.TPApplication;

import java.io.File;

public class ResUtil {
    public static String getString(int stringId) {
        return TPApplication.getAppContext().getString(stringId);
    }

    /** Null when there is no such file or it is no image. */
    public static Bitmap getLocalBitmapWithAbsolutePath(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
