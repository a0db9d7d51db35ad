/*
 * Downloads an image over HttpURLConnection from the address ServerUrl.of returns for url, and
 * decodes it.
 */
package com.daltedex.andes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltedex.dialer.base.baseutil.ServerUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    /** Downloads and decodes an image; blocks, so call it off the main thread. */
    public static Bitmap getBitmapFromOnlineUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.of(url)).openConnection();
        // A 10-second connect limit and a 20-second read limit make a dead server end in an
        // IOException instead of blocking forever.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try (InputStream in = connection.getInputStream()) {
            // decodeStream returns null for data it cannot decode; the connection is disconnected
            // either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
