package com.daltedex.smartdialer.utils;

import android.os.Environment;

import com.daltedex.smartdialer.TPApplication;

import java.io.File;

/** The app's folders on the external storage. */
public class ExternalStorage {

    /** The folder (made when missing) under the app's external files; null without a mounted storage. */
    public static File getDirectory(String subDir) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = TPApplication.getAppContext().getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, subDir);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
