/*
 * Stand-in for the Rocq analytics SDK's PermissionUtils (the SDK's missing class): asks the system
 * whether the app holds a permission.
 */
package com.dq.rocq.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
