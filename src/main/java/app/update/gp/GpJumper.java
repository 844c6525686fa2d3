package app.update.gp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.update.download.UpdateUtils;
import app.update.stats.UpdateStats;

import com.talnero.common.settings.Logger2;
import com.talnero.update.openapi.UpdateManager;

/** The update through Google Play: the store page of the update's package. */
public class GpJumper {

    /** False when Play can't open the page; the download-start stat goes out with jumpType "1". */
    public static boolean jump(Context context, UpdateManager.UpdateCallback callback) {
        String url = "market://details?id=" + UpdateUtils.getUpgradeString("packageName");
        Logger2.debugFormat("GpJumper", "gp url: %s", url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        UpdateStats.reportDownloadStart(context, "1");
        return true;
    }
}
