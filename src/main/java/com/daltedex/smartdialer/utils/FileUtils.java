/*
 * Checks files and copies the app's databases. The copy runs on a ThreadExecutor thread, so the
 * call returns at once.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.smartdialer.TPApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean isFileExists(String path) {
        // Returns false for null and for a directory.
        return path != null && new File(path).isFile();
    }

    /** Debug aid: copies the app's databases to its external files folder "databases". */
    public static void copyDatabaseFile() {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = TPApplication.getAppContext();
                // The databases folder is the parent of any database path, and the name "any" need
                // not exist.
                File[] files = context.getDatabasePath("any").getParentFile().listFiles();
                File target = context.getExternalFilesDir("databases");
                // listFiles gives null when the folder is missing, and the external folder is null
                // without mounted storage; in either case nothing is copied.
                if (files == null || target == null) {
                    return;
                }
                for (File file : files) {
                    try {
                        Files.copy(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        // A failed file is logged, and the loop goes on with the rest.
                        TLog.e(TAG, "copyDatabaseFile " + file + ": " + e);
                    }
                }
                TLog.i(TAG, "copyDatabaseFile to " + target);
            }
        });
    }
}
