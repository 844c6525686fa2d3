package com.talnero.ads.l.manifest;

import android.content.Context;

import androidx.core.content.pm.PackageInfoCompat;

import com.talnero.common.utils.PackageUtils;

public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        return PackageUtils.isValidPackage(context, packageName);
    }

    /** The installed app's version code, or -1. */
    public static long getInstalledVersion(Context context, String packageName) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (Exception e) {
            return -1;
        }
    }
}
