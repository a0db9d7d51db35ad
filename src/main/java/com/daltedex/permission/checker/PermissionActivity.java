/*
 * Asks the system for the permissions named in the intent extra and sorts the answers into granted
 * and denied. It then hands both lists to the listener PermissionUtil stored, and finishes.
 */
package com.daltedex.permission.checker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/** A see-through screen that asks the user for the permissions PermissionUtil could not find granted. */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "extra_permissions";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since a null list would throw on the next line.
        List<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Results match permissions by index. If the user interaction is interrupted, both arrays
        // come back empty and the listener gets two empty lists.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // The listener is taken and cleared before delivery, so it is called at most once and is
        // not kept afterwards.
        PermissionListener listener = PermissionUtil.sPendingListener;
        PermissionUtil.sPendingListener = null;
        PermissionUtil.deliver(listener, granted, denied);
        finish();
    }
}
