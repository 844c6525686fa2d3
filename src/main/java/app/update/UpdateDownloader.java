/*
 * Tracks one apk download run by DownloadService for the update flow. A lazily created singleton
 * binds to the service through serviceConnection and forwards progress to an UpdateDialog. On
 * finish, error or cancel it unbinds and reports a result code to an UpdateManager callback. The
 * context, file size and default callback are static, so every caller shares them.
 */
package app.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.update.download.UpdateDialog;
import app.update.download.UpdateUtils;
import app.update.stats.UpdateStats;

import com.talnero.update.openapi.UpdateManager;
import com.talnero.update.openapi.UpdateZygoteProvider;
import com.talnero.update.service.DownloadService;

public class UpdateDownloader {
    public static volatile UpdateDownloader instance;
    public UpdateDialog progressDialog;
    public DownloadService downloadService;
    public static Context appContext;
    public static int fileSize;
    public static UpdateManager.UpdateCallback callback;

    public boolean bound;

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static UpdateDownloader getInstance() {
        if (instance == null) {
            synchronized (UpdateDownloader.class) {
                if (instance == null) {
                    instance = new UpdateDownloader();
                }
            }
        }
        return instance;
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) binder;
            downloadService = downloadBinder.getService();
            // The service is prepared with the shared static context before the progress listener
            // is set.
            getService().onPrepare(appContext);

            getService().setProgressListener(new DownloadService.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Every progress value, including the finish marker, is passed to the dialog
                    // together with the static file size.
                    getProgressDialog().updateProgress(progress, getFileSize());

                    // download finish
                    if (progress == 2.0f) {
                        if (isConnect()) {
                            getProgressDialog().updateProgress(1.0f, getFileSize());

                            getProgressDialog().dismiss();
                            disconnect();

                            if (getCallback() != null) {
                                getCallback().onResult(1002, "#download success!");
                            }
                        }
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    onDownloadError(errorMsg);
                }
            });
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    public final void onDownloadError(String error) {
        // An error reports 1006, closes the dialog and unbinds; for a forced update every activity
        // is finished and the process exits, with exceptions ignored.
        if (callback != null) {
            callback.onResult(1006, error);
        }
        progressDialog.dismiss();
        unbindService();

        UpdateStats.reportDownloadError(appContext, "3", error);

        if (UpdateUtils.isForcedUpdate()) {
            try {
                UpdateZygoteProvider.finishAllActivities();
                System.exit(0);
            } catch (Exception e) {
            }
        }
    }

    public void cancelDownload(final Context context, final UpdateManager.UpdateCallback callback) {
        // With a bound service the cancel is asynchronous and 1007 is reported from onCancel;
        // otherwise 1008 is reported at once. The callback parameter shadows the static field.
        if (downloadService != null && isConnect()) {
            downloadService.cancelDownload(new DownloadService.CancelCallback() {
                @Override
                public void onCancel() {
                    UpdateStats.reportDownloadCancel(context, "3");
                    disconnect();

                    if (callback != null) {
                        callback.onResult(1007, "#download cancel!");
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(1008, "#dismiss update dialog!");
            }
        }
    }

    private void disconnect() {
        unbindService();
    }

    public final void unbindService() {
        // Unbinds only while bound is true and then clears it, so repeated finish, error or cancel
        // paths unbind once.
        if (serviceConnection != null && isConnect()) {
            appContext.unbindService(serviceConnection);
            bound = false;
        }
    }

    private boolean isConnect() {
        return bound;
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getFileSize() {
        return fileSize;
    }

    public static UpdateManager.UpdateCallback getCallback() {
        return callback;
    }

    public UpdateDialog getProgressDialog() {
        return progressDialog;
    }

    public DownloadService getService() {
        return downloadService;
    }
}
