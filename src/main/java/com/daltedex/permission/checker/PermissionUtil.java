/*
 * Checks each permission against the application context. If all are granted, the listener hears
 * at once, on the caller's thread. Otherwise the listener is kept in one static slot and
 * PermissionActivity is started with the missing permissions. That activity clears the slot and
 * calls deliver. A new request made before the answer arrives replaces the waiting listener.
 */
package com.daltedex.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.daltedex.smartdialer.TPApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    static PermissionListener sPendingListener;

    /** Reports the permissions already granted; asks for the others through PermissionActivity. */
    public static void requestPermission(String[] permissions, PermissionListener listener) {
        Context context = TPApplication.getAppContext();
        List<String> granted = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // On this path the denied list is always empty.
            deliver(listener, granted, new ArrayList<String>());
            return;
        }
        // From here the listener hears only about the missing permissions, as PermissionActivity
        // reports them.
        sPendingListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putStringArrayListExtra(PermissionActivity.EXTRA_PERMISSIONS, missing);
        // NEW_TASK is required to start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Calls come in this order: each granted permission, then each denied one, then the summary. A
     * null listener gets nothing.
     */
    static void deliver(PermissionListener listener, List<String> granted, List<String> denied) {
        if (listener == null) {
            return;
        }
        for (String permission : granted) {
            listener.onPermissionGranted(permission);
        }
        for (String permission : denied) {
            listener.onPermissionDenied(permission);
        }
        listener.onRequestComplete(granted, denied);
    }
}
