package com.daltedex.smartdialer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.TPApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Images fetched from the network and kept in the app's folder "network_image". */
public class NetworkLocalImageUtil {
    private static final String DIR = "network_image";

    /** The kept image of that name; null when it is not there. */
    public static Bitmap readFile(String name) {
        File file = new File(new File(TPApplication.getAppContext().getFilesDir(), DIR), name);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** The bytes of the image at url, fetched now (blocking); null when it cannot be had. */
    public static byte[] getImageFromNetwork(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(ServerUrl.of(url)).build()).execute()) {
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (IOException | IllegalArgumentException e) {
            TLog.e("NetworkLocalImageUtil", "getImageFromNetwork " + url + ": " + e);
            return null;
        }
    }

    /** Writes the bitmap as PNG into the file (its folder is made); true when written. */
    public static boolean saveFile(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
