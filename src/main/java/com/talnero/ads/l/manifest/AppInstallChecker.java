package com.talnero.ads.l.manifest;

import android.content.Context;

import com.talnero.common.utils.PackageUtils;

public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        return PackageUtils.isValidPackage(context, packageName);
    }
}
