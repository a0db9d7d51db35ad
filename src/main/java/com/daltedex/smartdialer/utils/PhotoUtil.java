package com.daltedex.smartdialer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Photo files: camera shots in the external folder "DCIM", temporary copies in the cache. */
public class PhotoUtil {
    private static final String TAG = "PhotoUtil";

    public static String generateNewPhotoName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /** Where the camera writes that photo; null without external storage. */
    public static String pathForCameraPhoto(String name) {
        File dir = ExternalStorage.getDirectory("DCIM");
        return dir == null ? null : new File(dir, name).getPath();
    }

    public static String pathForTempPhoto(String name) {
        return new File(TPApplication.getAppContext().getCacheDir(), name).getPath();
    }

    /** The file path of a picked photo (file: or content: uri); null when it has none. */
    public static String getPhotoPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = TPApplication.getAppContext().getContentResolver().query(uri, projection, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            TLog.e(TAG, "getPhotoPathFromUri " + uri + ": " + e);
            return null;
        }
    }

    /** Copies the photo; false when it cannot be read or written. */
    public static boolean savePhotoFromUriToUri(Context context, Uri src, Uri dst) {
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(src); OutputStream out = resolver.openOutputStream(dst)) {
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            TLog.e(TAG, "savePhotoFromUriToUri " + src + ": " + e);
            return false;
        }
    }
}
