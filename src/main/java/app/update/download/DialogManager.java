/*
 * Shows the update prompt over the host activity and routes the user's answer. showUpdateDialog
 * takes the shared UpdateDialog instance, attaches a listener and passes it to showDialog, which
 * reports code 1005 to the callback whenever it cannot show the dialog. Confirm first tries to
 * install an APK that is already downloaded and verified, through DownloadUtils. Only if that
 * fails does it remove the stored system download and start the configured download or jump path.
 * Cancel hands the callback to UpdateDownloader's cancelDownload through restartDownload and
 * startDownload.
 */
package app.update.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import com.talnero.common.settings.Logger2;
import com.talnero.update.openapi.UpdateManager;

import app.update.UpdateDownloader;
import app.update.stats.UpdateStats;
import app.download3.DownloadPrefs;

public class DialogManager {

    /**
     * Holds the instance fetched by the latest showUpdateDialog call; the confirm handler reads it
     * back through getDialog to dismiss it.
     */
    public static UpdateDialog dialog;


    public static void showUpdateDialog(final Context context, UpdateManager.UpdateCallback callback) {

        dialog = UpdateDialog.getInstance();
        dialog.setListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onConfirm() {
                UpdateStats.reportDialogClick(context, "1");
                // A cached install needs four things: a stored APK path, an existing file,
                // matching stored and configured version codes, and a matching MD5. When all of
                // them hold, the dialog closes and no download starts.
                if (tryCachedInstall(context)) {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                    return;
                }
                retryDownload(context, callback);
            }

            @Override
            public void onCancel() {
                UpdateStats.reportDialogClick(context, "0");
                restartDownload(context, callback);
            }
        });

        showDialog(dialog, callback);
    }

    public static void startDownload(Context context, UpdateManager.UpdateCallback callback) {
        UpdateDownloader.getInstance().cancelDownload(context, callback);
    }


    public static boolean tryCachedInstall(Context context) {
        return isDownloadReady(context);
    }

    public static void resetDownload(Context context, UpdateManager.UpdateCallback callback) {
        try {
            // Without a stored id the default "0" is used. The finally block runs startJump
            // whether or not removal succeeds. A stored id that is not a number makes parseLong
            // throw; startJump still runs, and the exception then reaches the caller.
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String ids = DownloadPrefs.getInstance().getString("download_id", "0");
            manager.remove(Long.parseLong(ids));
        } finally {
            DownloadUtils.startJump(context, callback);
        }
    }

    public static void restartDownload(Context context, UpdateManager.UpdateCallback callback) {
        startDownload(context, callback);
    }

    public static boolean isForceUpdate() {
        return UpdateUtils.isForcedUpdate();
    }

    public static UpdateDialog getDialog() {
        return dialog;
    }

    public static boolean isDownloadReady(Context context) {
        return DownloadUtils.tryInstallDownloaded(context);
    }

    public static void retryDownload(Context context, UpdateManager.UpdateCallback callback) {
        resetDownload(context, callback);
    }

    public static void showDialog(UpdateDialog updateDialog, UpdateManager.UpdateCallback callback) {
        // Each of the three guards below ends the call with code 1005 and a reason instead of
        // showing the dialog.
        if (updateDialog == null) {
            Logger2.warn("DialogManager", "#updateDialog = null");
            notifyFailure(callback, "#updateDialog is null and can't show dialog");
            return;
        }

        if (updateDialog.isShowing()) {
            Logger2.debug("DialogManager", "#showDialog showing return");
            notifyFailure(callback, "#updateDialoog isVisible");
            return;
        }

        Activity activity = UpdateManager.getHostActivity();
        if (activity == null) {
            Logger2.debug("DialogManager", "#showDialog activity null");
            notifyFailure(callback, "#showDialog activity is null and can't show dialog");
            return;
        }

        // A forced update makes the dialog non-cancelable and passes false as the second content
        // argument.
        updateDialog.setCancelable(!isForceUpdate());
        updateDialog.setContentArgs(UpdateUtils.getDescription(), !isForceUpdate());
        updateDialog.show(activity, "GameUpdateDialogFragment");
        Logger2.debug("DialogManager", "#showDialog");
        // collect
        UpdateStats.reportDialogShow(activity.getApplicationContext());
    }

    public static void notifyFailure(UpdateManager.UpdateCallback callback, String msg) {
        if (callback != null) {
            callback.onResult(1005, msg);
        }
    }
}
