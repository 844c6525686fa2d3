/*
 * Opens the stored game URL as a view intent in a new task, then sends result 3003 to the optional
 * callback and logs a download-start event with type 2.
 */
package app.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.update.download.UpdateUtils;
import app.update.stats.UpdateStats;

import com.talnero.common.settings.Logger2;
import com.talnero.update.openapi.UpdateManager;

public class DeepLinkLauncher {

    public static boolean openDeepLink(Context context, UpdateManager.UpdateCallback callback) {
        String deepLinkUrl = UpdateUtils.getGameUrl();
        Logger2.debugFormat("ShareitUtils", "deepLinkUrl: %s", deepLinkUrl);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If parsing or starting the activity throws, for example when no app handles the URL,
            // false is returned before the callback or stats run.
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }

        if (callback != null) {
            callback.onResult(3003, "#Jump SHAREit success!");
        }

        UpdateStats.reportDownloadStart(context, "2");

        return true;
    }
}
