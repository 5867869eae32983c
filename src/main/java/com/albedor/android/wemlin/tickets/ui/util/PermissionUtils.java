package com.albedor.android.wemlin.tickets.ui.util;

import android.os.Build;

/**
 * Runtime permissions (asked for while the app runs) exist from Android 6.0 (API 23).
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isRuntimePermissionRequired() {
        // 23 is Build.VERSION_CODES.M; below it, permissions are granted at install and never
        // asked for.
        return Build.VERSION.SDK_INT >= 23;
    }
}
