package com.daltedex.deepsleep.utils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.deepsleep.download.DownloadActionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Saves content as fileName in the download directory, through a temporary file so a reader
     * never sees half of it.
     */
    public static void writeToFile(String content, String fileName) {
        File file = new File(DownloadActionHelper.getDownloadFile(fileName));
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(content.getBytes(UTF_8));
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                TLog.e(TAG, "rename failed: " + file.getPath());
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        } finally {
            close(out);
        }
    }

    /**
     * Returns the whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String getStringFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
            return new String(data, 0, read, UTF_8);
        } catch (IOException e) {
            TLog.printStackTrace(e);
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
