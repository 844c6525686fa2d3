package app.videodownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.stats2.VpStats;

/** Hears the promoted app's install (STV_INSTALL_FINISH), once. */
public class ApkInstallReceiver extends BroadcastReceiver {
    private final String packageName;
    private final int type;

    public ApkInstallReceiver(String packageName, int type) {
        this.packageName = packageName;
        this.type = type;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && packageName.equals(intent.getData().getSchemeSpecificPart())) {
            VpStats.collectStvInstallFinish(context, packageName, type);
            VideoDownloadHelper.unregisterInstallReceiver(context);
        }
    }
}
