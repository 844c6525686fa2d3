/*
 * Bound service that downloads an update file with the system DownloadManager, reports progress,
 * and hands the finished file to ApkInstaller. onBind reads download_url and download_name and
 * starts the download: it creates the observer, whose constructor makes a single-thread scheduler,
 * then registers it on the downloads content URI. It then enqueues the request into the public
 * Downloads directory, saves the id in DownloadPrefs, and registers a receiver for completion and
 * connectivity broadcasts. The first content change starts a once-per-second poll of bytes and
 * status, posted to a handler that converts them into a fraction for the static ProgressListener.
 * Success sends 2.0 and starts the install; failures go to onError and drop the listener.
 */
package com.talnero.update.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.talnero.common.settings.Logger2;
import com.talnero.common.widget.ToastUtils;
import com.talnero.net.NetworkUtils;

import app.download3.DownloadPrefs;
import com.talnero.common.utils.FileProviderUtils;
import app.update.ApkInstaller;
import app.update.download.JumpType;
import app.update.download.UpdateUtils;
import app.update.stats.UpdateStats;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {
    public DownloadManager downloadManager;
    public DownloadObserver downloadObserver;
    public ScheduledExecutorService progressExecutor;
    public String downloadUrl;
    public String downloadName;
    /**
     * Zero until enqueue assigns an id; cancelDownload treats zero as nothing enqueued, and
     * checkDownloadComplete ignores broadcasts for any other id.
     */
    public long downloadId;
    public BroadcastReceiver downloadReceiver;

    public DownloadBinder binder;
    /**
     * Static, so both outlive the service instance; downloadedFilePath is set once the finished
     * file is found and is passed to ApkInstaller.
     */
    public static ProgressListener progressListener;
    public static String downloadedFilePath;

    public void onPrepare(Context context) {
    }

    public final void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, the kind dispatchProgress posts, is handled; arg1 holds the downloaded
            // bytes and arg2 the total bytes.
            if (progressListener != null && 1 == msg.what) {
                int downloadedBytes = msg.arg1;
                int totalBytes = msg.arg2;
                // Skips the -1 sentinels from a query that found no row, as well as a zero or
                // unknown total, which also avoids dividing by zero; for example, 512 of 2048
                // bytes gives 0.25.
                if (downloadedBytes < 0 || totalBytes <= 0) {
                    return;
                }
                float percent = (float) downloadedBytes / totalBytes;
                progressListener.onProgress(percent);
            }
        }
    };

    public final void registerDownloadObserver() {
        // Nothing is registered unless startDownload has created the observer first.
        if (downloadObserver != null) {
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    public final void unregisterDownloadObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    public Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            dispatchProgress();
        }
    };

    public final void dispatchProgress() {
        // Runs on the scheduler thread; the query result reaches the handler as arg1 and arg2,
        // with the status boxed as obj.
        int[] bytesStatus = queryProgress(downloadId);
        Message msgUpdate = progressHandler.obtainMessage(1, bytesStatus[0], bytesStatus[1], bytesStatus[2]);
        progressHandler.sendMessage(msgUpdate);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A download starts only when the bind intent carries download_url, but the binder is
        // returned either way; download_name is used as the file name under Downloads and, after
        // its last slash, as the notification title.
        if (intent != null && intent.hasExtra("download_url")) {
            downloadUrl = intent.getStringExtra("download_url");
            downloadName = intent.getStringExtra("download_name");
            startDownload();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is created here so it exists before the first onBind returns it.
        binder = new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling stops before the receiver and observer are unregistered; the DownloadManager
        // entry itself is removed only by cancelDownload.
        stopProgressPolling();
        unregisterDownloadReceiver();
        unregisterDownloadObserver();
    }

    public final void startDownload() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Constructing the observer creates progressExecutor, so this must happen before any
        // polling or stopProgressPolling call can use it.
        this.downloadObserver = new DownloadObserver();
        registerDownloadObserver();
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.downloadUrl));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.downloadName);
            request.setTitle(fileNameOf(this.downloadName));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(true);
            // The id is saved as a string, and the receiver is registered only after enqueue
            // succeeds, so a failed enqueue leaves no receiver.
            downloadId = downloadManager.enqueue(request);
            DownloadPrefs.getInstance().putString("download_id", String.valueOf(downloadId));
            registerDownloadReceiver();
        } catch (Exception e) {
            // Any exception from building or enqueueing the request stops polling and goes through
            // reportError, which also drops the listener.
            stopProgressPolling();
            reportError("#enqueue download error: " + e.getMessage());
        }
    }

    public final void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION, the constant the
        // receiver switches on.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.downloadReceiver = new DownloadReceiver();
        registerReceiver(this.downloadReceiver, intentFilter);
    }

    public final void stopProgressPolling() {
        // Shutdown lets a running poll finish but prevents later runs; removing all handler
        // messages drops progress that was already posted, so none arrives after a finish or
        // error.
        if (progressExecutor != null && !progressExecutor.isShutdown()) {
            progressExecutor.shutdown();
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    public final int[] queryProgress(long downloadId) {
        // Defaults of -1 bytes, -1 total and status 0 stand for no matching row, which the handler
        // skips.
        int[] result = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int downloadedBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                result[0] = downloadedBytes;
                result[1] = totalBytes;
                result[2] = status;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public final CharSequence fileNameOf(String downloadName) {
        // Keeps the text after the last slash, so "apk/app.apk" gives "app.apk"; a name with no
        // slash is returned unchanged.
        if (downloadName.contains("/")) {
            String[] fileParts = downloadName.split("/");
            downloadName = fileParts[fileParts.length - 1];
        }
        return downloadName;
    }

    public final void checkDownloadComplete(Context context, long downloadId) {
        // Ignores other downloads, the -1 default when the id extra is missing, and calls made
        // before startDownload has set the manager.
        if (this.downloadId != downloadId || downloadId == -1 || downloadManager == null) {
            return;
        }

        Object status = queryColumn(this.downloadId, DownloadManager.COLUMN_STATUS);
        // Only the SUCCESSFUL and FAILED statuses end the download; any other status leaves
        // polling running.
        if (status != null && DownloadManager.STATUS_SUCCESSFUL == (Integer) status) {
            UpdateStats.reportDownloadFinish(context, "3");
            stopProgressPolling();

            Uri uri = resolveDownloadedUri(context, downloadId);
            // If the file is missing or its path cannot be parsed, nothing is installed and the
            // listener never gets 2.0.
            if (uri == null) {
                return;
            }
            installDownloadedFile(context, uri);
            if (progressListener != null) {
                // 2.0, outside the 0-to-1 fractions the handler sends, is sent only after the
                // install has been started.
                progressListener.onProgress(2.0f);
            }
        } else if (status != null && DownloadManager.STATUS_FAILED == (Integer) status) {
            stopProgressPolling();
            reportError("#download failed");
        }
    }

    public final Object queryColumn(long downloadId, String columnName) {
        DownloadManager.Query q = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        Object queryData = null;
        try {
            cursor = downloadManager.query(q);
            if (cursor != null && cursor.moveToFirst()) {

                try {
                    // local_uri is read as a string and every other column as an int; any read
                    // error is swallowed, leaving null.
                    if ("local_uri".equals(columnName)) {
                        queryData = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                    } else {
                        queryData = cursor.getInt(cursor.getColumnIndex(columnName));
                    }
                } catch (Exception e) {
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.debug("Download.Service", "query %s result is %s", columnName, queryData == null ? "null" : String.valueOf(queryData));
        return queryData;
    }

    public final void warnIfNetworkDown(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show("Download pause,please check your network connect!", Toast.LENGTH_LONG);
        }
    }

    public final Uri resolveDownloadedUri(Context context, long downloadId) {
        Uri uri = null;
        try {
            String localUri = (String) queryColumn(downloadId, "local_uri");
            String localPath = localUri.length() > 7 ? localUri.substring(7) : localUri;
            localPath = Uri.decode(localPath);
            File file = new File(localPath);
            if (file.exists()) {
                downloadedFilePath = file.getAbsolutePath();
                uri = FileProviderUtils.getUriForFile(context, file);
            }
            Logger2.debug("Download.Service", "#download complete, save path is " + localPath);
            // The path and the target versionCode are stored even when the file does not exist.
            DownloadPrefs.getInstance().putString("download_path", localPath);
            DownloadPrefs.getInstance().putInt("download_version", UpdateUtils.getUpgradeInt("versionCode"));
        } catch (Exception e){
            reportError("#parse downloadUri error: " + e.getMessage());
        }

        return uri;
    }

    public final void reportError(String errorMsg) {
        Logger2.debug("Download.Service", errorMsg);
        if (progressListener != null) {
            progressListener.onError(errorMsg);
            // The listener is cleared after its first error, so later progress and errors go
            // nowhere until setProgressListener is called again.
            progressListener = null;
        }
    }

    public static void installDownloadedFile(Context context, Uri uri) {
        // Static so it needs no service instance; it relies on downloadedFilePath having been set
        // by resolveDownloadedUri.
        JumpType updateType = UpdateUtils.getUpdateType();
        ApkInstaller.installWithMode(context, uri, downloadedFilePath, updateType);
    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts carry no download id, so they get -1, which
            // checkDownloadComplete would reject anyway.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            switch (intent.getAction()) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    checkDownloadComplete(context, completeDownloadId);
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    warnIfNetworkDown(context);
                    break;
            }

        }
    }

    public class DownloadObserver extends ContentObserver {
        private boolean pollingScheduled;

        public DownloadObserver() {
            // Change notifications are delivered through progressHandler; the executor created
            // here is the one stopProgressPolling later shuts down.
            super(progressHandler);
            progressExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // the poller repeats by itself, so it is scheduled only once and never after shutdown
            if (pollingScheduled || progressExecutor.isShutdown()) {
                return;
            }
            pollingScheduled = true;
            progressExecutor.scheduleAtFixedRate(progressPoller, 0, 1, TimeUnit.SECONDS);
        }

    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface ProgressListener {
        void onProgress(float percent);

        void onError(String errorMsg);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public interface CancelCallback {
        void onCancel();
    }

    public void cancelDownload(CancelCallback callback) {
        // Acts only once an id has been assigned; DownloadManager.remove cancels the download and
        // deletes its file, while polling and the receiver stay registered until onDestroy, and
        // the callback runs only when a removal was made.
        if (downloadManager != null && downloadId != 0) {
            downloadManager.remove(downloadId);
            if (callback != null) {
                callback.onCancel();
            }
        }

    }
}
