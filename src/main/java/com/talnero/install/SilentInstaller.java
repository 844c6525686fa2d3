package com.talnero.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.talnero.common.settings.Logger2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an APK without the installer's screen: a PackageInstaller session that takes the file
 * and is committed; its status goes to the SDK's receiver (com.talnero.package.action.install_completed),
 * which opens the system's confirmation when the device asks for one.
 */
public final class SilentInstaller {
    public static final String ACTION_INSTALL_COMPLETED = "com.talnero.package.action.install_completed";

    private SilentInstaller() {
    }

    /** tag: what the install is for (a portal), written in the log. */
    public static void install(Context context, String apkPath, String tag, InstallListener listener) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id);
                 InputStream in = new FileInputStream(apkPath);
                 OutputStream out = session.openWrite("base.apk", 0, -1)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
                out.close();
                Intent status = new Intent(ACTION_INSTALL_COMPLETED).setPackage(context.getPackageName());
                session.commit(PendingIntent.getBroadcast(context, id, status,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
            Logger2.info("SilentInstaller", "committed " + apkPath + " for " + tag);
            listener.onSuccess();
        } catch (Exception e) {
            Logger2.warn("SilentInstaller", "install failed: " + e);
            listener.onFailure(-1, String.valueOf(e.getMessage()));
        }
    }
}
