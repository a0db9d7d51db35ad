/*
 * Gets one call per permission's outcome, then one summary call.
 */
package com.daltedex.permission.checker;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    void onRequestComplete(List<String> grantedPermissions, List<String> deniedPermissions);
}
