/*
 * Checks runtime permissions and requests the missing ones, reporting each outcome through
 * PermissionCallback. requestPermissionsWithRationale sorts every permission: a granted one
 * triggers onPermissionGranted, one that needs a rationale triggers onShowRationale, and the rest
 * are requested together under request code 123. The Activity must pass its permission result to
 * handlePermissionResult, which accepts only that code. Callbacks and the system request are
 * posted to the activity's UI thread.
 */
package com.albedor.android.wemlin.tickets.ui.service.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A small helper class that is used to check for and request permissions while running.
 */
public final class PermissionHelper {

    /** Requests the given permissions, showing a rationale where one is needed. */
    public final
    void requestPermissions(final Activity activity, final PermissionCallback callback,
            final String... permissions) {

        // Passing true means any permission for which the system advises a rationale is not
        // requested here; the caller is told through onShowRationale instead.
        requestPermissionsWithRationale(activity, callback, true, permissions);
    }

    public final
    void requestPermissionsWithRationale(final Activity activity, final PermissionCallback callback,
            boolean supportShowExplanation, final String... permissions) {

        // Collects the missing permissions that go straight to the system dialog in a single
        // request.
        List<String> permissionThaNeedNoExplanation = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(activity, permissions[i])) {
                // When supportShowExplanation is false, every missing permission is requested
                // without a rationale.
                if (supportShowExplanation &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                permissions[i])) {
                    final int finalI = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShowRationale();
                        }
                    });


                } else {
                    permissionThaNeedNoExplanation.add(permissions[i]);
                }
            } else {
                // Callbacks fire once per permission, so three granted permissions produce three
                // onPermissionGranted calls.
                final int finalI = i;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPermissionGranted();
                    }
                });
            }
        }

        // If every permission was either granted or routed to a rationale, no system dialog is
        // shown.
        if (permissionThaNeedNoExplanation.size() > 0) {
            final String[] permissionsThatNeedGranting =
                    new String[permissionThaNeedNoExplanation.size()];
            permissionThaNeedNoExplanation.toArray(permissionsThatNeedGranting);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The request code 123 must match the check in handlePermissionResult, or the
                    // result is ignored.
                    ActivityCompat.requestPermissions(activity, permissionsThatNeedGranting, 123);
                }
            });
        }
    }

    /** Returns true if we have the given permission granted. */
    public static boolean hasPermission(Context activity, String permission) {

        return ContextCompat
                .checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Called in the Activity callback once the permission request was handled by the user. */
    public static void handlePermissionResult(int requestCode, int[] grantResults,
            PermissionCallback callback) {

        // Skips results that belong to other requests in the same Activity.
        if (callback == null || requestCode != 123) {
            return;
        }

        // One callback per result entry; an empty array produces no callback at all.
        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
        }
    }

    /**
     * A callback interface that is notified once the permission has been granted / denied
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onShowRationale();

        void onPermissionDenied();
    }

}
