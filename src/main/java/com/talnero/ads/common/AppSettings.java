package com.talnero.ads.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the user lets the app do.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /** Whether the app may use the precise (GPS) location. */
    public static boolean get(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
