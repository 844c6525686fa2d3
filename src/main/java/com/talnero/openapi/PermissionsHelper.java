package com.talnero.openapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talnero.beyla.device.DeviceHelper;

/**
 * What a game calls when it starts: the SDK's device id is prepared, and the storage permission
 * is asked for where it is missing and the context is an activity.
 */
public final class PermissionsHelper {
    public static final int REQUEST_STORAGE = 1001;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionsHelper() {
    }

    public static void checkStoragePermissions(Context context) {
        DeviceHelper.prepareDeviceId();
        if (Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
            return;
        }
        for (String permission : STORAGE) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(STORAGE, REQUEST_STORAGE);
                return;
            }
        }
    }
}
