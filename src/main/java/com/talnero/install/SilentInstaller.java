package com.talnero.install;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.talnero.common.settings.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an APK without the installer's screen: a PackageInstaller session that the system
 * commits. Only an app allowed to install packages gets it done silently; for others the system
 * asks the user, which counts as a failure here (the caller then opens the installer).
 */
public final class SilentInstaller {
    private static final String ACTION = "com.talnero.install.SESSION_RESULT";

    private SilentInstaller() {
    }

    /** sign: the APK's expected signature, logged with the install. */
    public static void install(Context context, String apkPath, String sign, final SilentInstallCallback callback) {
        final Context app = context.getApplicationContext();
        Logger2.debug("SilentInstaller", "install %s sign %s", apkPath, sign);
        PackageInstaller.Session session = null;
        try {
            PackageInstaller installer = app.getPackageManager().getPackageInstaller();
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(id);
            File apk = new File(apkPath);
            try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    app.unregisterReceiver(this);
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    if (status == PackageInstaller.STATUS_SUCCESS) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                    }
                }
            };
            String action = ACTION + id;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, new IntentFilter(action));
            }
            Intent result = new Intent(action).setPackage(app.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            session.commit(PendingIntent.getBroadcast(app, id, result, flags).getIntentSender());
            session.close();
        } catch (Exception e) {
            if (session != null) {
                try {
                    session.abandon();
                } catch (RuntimeException ignored) {
                }
                session.close();
            }
            callback.onFailure(-1, String.valueOf(e));
        }
    }
}
