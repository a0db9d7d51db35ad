/*
 * Asks the package manager about installed apps: this app's label, URL-encoded, and whether a
 * given package is present.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.daltedex.smartdialer.TPApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PackageUtil {

    /** The app's name, URL-encoded (UTF-8) for a query parameter. */
    public static String getEncodeAppName() {
        Context context = TPApplication.getAppContext();
        try {
            return URLEncoder.encode(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it is
            // rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, and that is turned
     * into false.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            TPApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
