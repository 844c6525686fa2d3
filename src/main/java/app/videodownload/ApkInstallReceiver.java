package app.videodownload;

import android.content.Context;

import com.talnero.promotion.core.data.InstallReceiver;

import app.stats2.VpStats;

/** Hears the promoted app's install (STV_INSTALL_FINISH), once. */
public class ApkInstallReceiver extends InstallReceiver {
    private final int type;

    public ApkInstallReceiver(String packageName, int type) {
        super(packageName);
        this.type = type;
    }

    @Override
    protected void onInstalled(Context context) {
        VpStats.collectStvInstallFinish(context, packageName, type);
        VideoDownloadHelper.unregisterInstallReceiver(context);
    }
}
