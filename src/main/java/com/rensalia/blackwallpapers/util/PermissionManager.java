/*
 * Static helpers that check and request the storage-write and notification permissions for a given
 * Activity. The request methods only open the system dialog. The user's answer comes back to that
 * activity's permission-result callback under the request code passed in, such as
 * PERMISSION_STORAGE_REQUEST.
 */
package com.rensalia.blackwallpapers.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {
    public static final int PERMISSION_STORAGE_REQUEST = 1000;

    public static void requestWriteStoragePermission(Activity activity, int requestCode) {
        final String[] storagePermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        ActivityCompat.requestPermissions(activity, storagePermissions, requestCode);
    }

    public static boolean writePermissionAllowed(Activity activity) {
        // From API 33 (TIRAMISU) this reports granted without querying, so callers skip the
        // storage request on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean shouldShowExplanation(Activity activity) {
        // True when the user has denied the permission before and can still be asked again, which
        // signals that an explanation should come first.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public static boolean checkNotificationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askNotificationPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
    }

}
