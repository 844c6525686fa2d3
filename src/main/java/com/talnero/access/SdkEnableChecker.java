package com.talnero.access;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/** Whether the SDK may keep its files in the device's shared storage (mounted, and the app may write). */
public final class SdkEnableChecker {
    private static final SdkEnableChecker instance = new SdkEnableChecker();

    public static SdkEnableChecker getInstance() {
        return instance;
    }

    public boolean isEnabled(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
