package com.talnero.ads.download.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talnero.ads.download.DownloadManager2;

/**
 * Runs the downloads that show notifications (DownloadNotifier): in the foreground while one is in
 * progress. Its start intent names a download to start or resume; the resume intent goes on with
 * every paused or failed one.
 */
public class DownloadService extends Service {
    private static final String ACTION_RESUME = "com.talnero.ads.download.action.RESUME";
    private static final String EXTRA_ID = "download_id";

    public static Intent getStartIntent(Context context, String id) {
        return new Intent(context, DownloadService.class).putExtra(EXTRA_ID, id);
    }

    public static Intent getResumeIntent(Context context) {
        return new Intent(context, DownloadService.class).setAction(ACTION_RESUME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager2.setNotifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RESUME.equals(intent.getAction())) {
            DownloadManager2.resumeAll();
        } else if (intent != null) {
            DownloadManager2.startDownload(intent.getStringExtra(EXTRA_ID));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DownloadManager2.setNotifier(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
