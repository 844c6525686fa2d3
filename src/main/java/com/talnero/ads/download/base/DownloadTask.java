package com.talnero.ads.download.base;

import android.net.Uri;
import android.text.TextUtils;

import com.talnero.ads.download.DownloadManager2;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.download.task.DownloadWatcher;
import com.talnero.ads.download.task.TaskExecutor;
import com.talnero.ads.downloader.listener.DownloadObserver;
import com.talnero.ads.entity.DownloadRange;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.ads.entity.DownloadRecord.DownloadStatus;
import com.talnero.ads.net.transmit.DownloadHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One download at work: fetches its record's url on the download pool into "<file>.tmp", going on
 * from the bytes already there with an HTTP Range request, and renames it to the record's file
 * when it is whole. A DownloadWatcher follows its bytes; DownloadManager2 hears of each step.
 */
public class DownloadTask implements Runnable, DownloadObserver.DownloadListener {
    private static final int TIMEOUT_MS = 30 * 1000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final DownloadRecord record;
    private volatile boolean pauseAsked;
    private volatile boolean running;
    private boolean startAgain;
    private volatile long speed;
    private volatile DownloadWatcher watcher;
    private String error = "";
    private int httpCode = -1;

    public DownloadTask(DownloadRecord record) {
        this.record = record;
    }

    public DownloadRecord getRecord() {
        return record;
    }

    public DownloadStatus getStatus() {
        return record.getStatus();
    }

    public ContentType getContentType() {
        return record.getType();
    }

    public String getUrl() {
        return record.getSourceUrl();
    }

    public String getFilePath() {
        return record.getFilePath();
    }

    /** The app's name from the request, else the url's file name. */
    public String getName() {
        DownloadRequest request = record.getRequest();
        String name = request == null ? null : request.getName();
        return TextUtils.isEmpty(name) ? Uri.parse(getUrl()).getLastPathSegment() : name;
    }

    public long getTotalSize() {
        return record.getTotalSize();
    }

    public long getCompletedSize() {
        return record.getCompletedSize();
    }

    /** Bytes per second of the current transfer. */
    public long getSpeed() {
        return speed;
    }

    public String getError() {
        return error;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public boolean isRunning() {
        return running;
    }

    /** The task as it stands now, for those that read it later. */
    public DownloadTask snapshot() {
        DownloadTask copy = new DownloadTask(record.copy());
        copy.speed = speed;
        return copy;
    }

    /** Runs on the download pool unless it runs already; one that is pausing starts again when it has stopped. */
    public synchronized void start() {
        if (running) {
            startAgain = pauseAsked;
            return;
        }
        running = true;
        pauseAsked = false;
        TaskExecutor.execute(this);
    }

    /** The transfer stops after the bytes in hand; start() goes on from there. */
    public void pause() {
        pauseAsked = true;
    }

    @Override
    public void run() {
        DownloadRequest request = record.getRequest();
        int retries = request == null ? 0 : request.getRetryCount();
        for (int tried = 0; ; tried++) {
            try {
                fetch();
                break;
            } catch (Exception e) {
                if (pauseAsked || tried >= retries) {
                    error = String.valueOf(e.getMessage());
                    if (watcher != null) {
                        watcher.onFinished(watcher.taskId, false);
                    } else {
                        onFinished(null, false);
                    }
                    break;
                }
                record.setRetry(tried + 1);
            }
        }
        synchronized (this) {
            running = false;
            if (startAgain) {
                startAgain = false;
                start();
            }
        }
    }

    private void fetch() throws IOException {
        File file = new File(record.getFilePath());
        File part = new File(file.getPath() + ".tmp");
        File dir = part.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        long done = part.length();
        DownloadHttpClient client = new DownloadHttpClient(TIMEOUT_MS, TIMEOUT_MS);
        HttpURLConnection connection = client.open(getUrl(), done, null);
        try {
            httpCode = connection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK && httpCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + httpCode);
            }
            if (httpCode == HttpURLConnection.HTTP_OK) {
                done = 0; // the server sends the whole file again
            }
            long length = connection.getHeaderFieldLong("Content-Length", -1);
            long total = length < 0 ? -1 : done + length;
            if (total >= 0) {
                record.setTotalSize(total);
            }
            record.setCompletedSize(done);
            record.setStatus(DownloadStatus.PROCESSING);
            DownloadRange range = new DownloadRange(0, total);
            range.setCurrent(done - 1);
            watcher = new DownloadWatcher(range);
            watcher.taskId = String.valueOf(getUrl().hashCode());
            watcher.filePath = part.getPath();
            watcher.listener = this;
            DownloadManager2.onStart(this);

            long begin = System.currentTimeMillis();
            long from = done;
            long reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; !pauseAsked && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    speed = (done - from) * 1000 / Math.max(1, now - begin);
                    if (now - reported >= PROGRESS_INTERVAL_MS) {
                        reported = now;
                        watcher.onProgress(watcher.taskId, done, total);
                    }
                }
            }
            watcher.onSegmentDone(watcher.taskId, done - 1, total);
            if (pauseAsked) {
                record.setStatus(DownloadStatus.USER_PAUSE);
                DownloadManager2.onPause(this);
                return;
            }
            if (total >= 0 && !watcher.isFullyDownloaded()) {
                throw new IOException("incomplete: " + done + " of " + total);
            }
            if (!part.renameTo(file)) {
                throw new IOException("can't rename " + part);
            }
            record.setTotalSize(done);
            watcher.onFinished(watcher.taskId, true);
        } finally {
            client.close();
        }
    }

    @Override
    public void onProgress(String taskId, long loaded, long total) {
        record.setCompletedSize(loaded);
        DownloadManager2.onProgress(this);
    }

    @Override
    public void onSegmentDone(String taskId, long position, long total) {
        record.setCompletedSize(position + 1);
    }

    @Override
    public void onFinished(String taskId, boolean ok) {
        record.setStatus(ok ? DownloadStatus.COMPLETED : DownloadStatus.ERROR);
        if (ok) {
            record.setCompleteTime(System.currentTimeMillis());
            error = "";
        }
        DownloadManager2.onResult(this);
    }
}
