/*
 * Launches the system package installer for a downloaded APK. It also keeps one static install
 * receiver for the package being promoted, replacing any earlier one on each registration.
 */
package com.talnero.promotion.core.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.talnero.common.settings.Logger2;

public class InstallUtils {
    public static final String TAG = "InstallUtils";
    public static InstallReceiver receiver;

    public static void installApk(Context context, Uri apkUri) {
        try {
            Intent installAPKIntent = new Intent();
            installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installAPKIntent.setAction(Intent.ACTION_VIEW);
            // From Android N, content URIs need explicit grants before another app can read them,
            // so these flags give the installer access to apkUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            installAPKIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(installAPKIntent);
        } catch (Exception e) {
            Logger2.debug(TAG, "#install apk failed :" + e.getMessage());
        }
    }


    public static void registerInstalledReceiver(Context context, String packageName) {
        // Only the latest receiver is kept: a previously registered one is unregistered first.
        unregisterInstalledReceiver(context);
        receiver = new InstallReceiver(packageName);
        receiver.register(context);
        Logger2.debug(TAG,"#registerInstalledReceiver");
    }

    public static void unregisterInstalledReceiver(Context context) {
        // The static field is left set after unregistering.
        if (receiver != null) {
            receiver.unregister(context);
        }
        Logger2.debug(TAG,"#unRegisterInstalledReceiver");
    }
}
