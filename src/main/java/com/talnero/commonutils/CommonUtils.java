package com.talnero.commonutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/** Facts about the device and the app that the SDK's requests and checks use. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** The device's language, e.g. "en". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    /** Whether the app may read and write the shared storage. */
    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
