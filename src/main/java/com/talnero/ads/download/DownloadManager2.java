package com.talnero.ads.download;

import android.app.Service;
import android.text.TextUtils;

import com.talnero.ads.download.base.DownloadTask;
import com.talnero.ads.download.notify.DownloadNotifier;
import com.talnero.ads.download2.SourceDownloadStore;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.ads.entity.DownloadRecord.DownloadStatus;
import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad downloader's downloads: one task per url, its record kept in SQLite
 * (SourceDownloadStore); start, pause and resume by id; callbacks for every download, the
 * request's listeners for its own, and DownloadNotifier's notifications (through
 * DownloadService) for requests that ask for them. A key is a download's id (getDownloadId, the
 * url's hash) or its url.
 */
public final class DownloadManager2 {
    private static final String TAG = "DownloadManager2";
    private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private static final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    private static SourceDownloadStore store;
    private static volatile Service notifier;

    private DownloadManager2() {
    }

    public interface DownloadCallback {
        void onStart(String downloadUrl, String filePath, long total, long completed);

        void onPause(String downloadUrl, String filePath, long size);

        void onProgress(String downloadUrl, String filePath, long total, long completed);

        void onError(String downloadUrl, String filePath, String errorInfo, long total);

        void onComplete(String downloadUrl, String filePath, String errorInfo, long total);

        void onRemove(String downloadUrl, String filePath);
    }

    static synchronized SourceDownloadStore getStore() {
        if (store == null) {
            store = SourceDownloadStore.create(Registry.getContext());
        }
        return store;
    }

    private static String idOf(String key) {
        return key.matches("-?\\d+") ? key : String.valueOf(key.hashCode());
    }

    /** Takes the request's download (its url's own, if there is one) and gives its id; null without a url. */
    static String register(DownloadRequest request) {
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String id = idOf(url);
        DownloadTask task = tasks.get(id);
        if (task == null) {
            DownloadRecord record = getStore().getRecordById(id);
            if (record == null) {
                record = new DownloadRecord();
                record.setSourceUrl(url);
                record.setFilePath(DownloadUtils.getDownloadFile(url).getAbsolutePath());
                record.setStartTime(System.currentTimeMillis());
                record.setTotalSize(request.getSize());
            }
            task = new DownloadTask(record);
            DownloadTask prior = tasks.putIfAbsent(id, task);
            if (prior != null) {
                task = prior;
            }
        }
        DownloadRecord record = task.getRecord();
        record.setDownloadId(url.hashCode());
        record.setType(request.getContentType());
        record.setRequest(request);
        getStore().saveRecord(record);
        return id;
    }

    /** Starts, or goes on with, the download; one that is there already only reports its result again. */
    public static void startDownload(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String id = idOf(key);
        DownloadTask task = tasks.get(id);
        if (task == null) {
            DownloadRecord record = getStore().getRecordById(id);
            if (record == null) {
                Logger2.warn(TAG, "no download " + key);
                return;
            }
            task = new DownloadTask(record);
            DownloadTask prior = tasks.putIfAbsent(id, task);
            if (prior != null) {
                task = prior;
            }
        }
        if (!task.isRunning() && task.getStatus() == DownloadStatus.COMPLETED && new File(task.getFilePath()).isFile()) {
            onResult(task);
            return;
        }
        task.start();
    }

    public static void pauseDownload(String key) {
        DownloadTask task = TextUtils.isEmpty(key) ? null : tasks.get(idOf(key));
        if (task != null) {
            task.pause();
        }
    }

    /** Goes on with every paused or failed download of this run. */
    public static void resumeAll() {
        for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
            DownloadStatus status = entry.getValue().getStatus();
            if (status == DownloadStatus.USER_PAUSE || status == DownloadStatus.AUTO_PAUSE || status == DownloadStatus.ERROR) {
                startDownload(entry.getKey());
            }
        }
    }

    /** The download's record; null when there is none. */
    public static DownloadRecord getDownloadRecord(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DownloadTask task = tasks.get(idOf(key));
        return task != null ? task.getRecord() : getStore().getRecordById(idOf(key));
    }

    /** The id of the url's download; -1 when it has none. */
    public static int getDownloadId(String url) {
        return getDownloadRecord(url) == null ? -1 : url.hashCode();
    }

    /** Whether the download is complete and its file there. */
    public static boolean isDownloaded(String key) {
        DownloadRecord record = getDownloadRecord(key);
        return record != null && record.getStatus() == DownloadStatus.COMPLETED && new File(record.getFilePath()).isFile();
    }

    public static void addCallback(DownloadCallback callback) {
        callbacks.add(callback);
    }

    /** The service that shows the notifications while it runs (DownloadService), or null. */
    public static void setNotifier(Service service) {
        notifier = service;
    }

    public static void onStart(DownloadTask task) {
        DownloadRecord record = task.getRecord();
        getStore().saveRecord(record);
        for (DownloadCallback callback : callbacks) {
            callback.onStart(task.getUrl(), task.getFilePath(), task.getTotalSize(), task.getCompletedSize());
        }
        for (DownloadListener listener : listenersOf(task)) {
            listener.onStart(record);
        }
        notifyChange(task);
    }

    public static void onProgress(DownloadTask task) {
        for (DownloadCallback callback : callbacks) {
            callback.onProgress(task.getUrl(), task.getFilePath(), task.getTotalSize(), task.getCompletedSize());
        }
        for (DownloadListener listener : listenersOf(task)) {
            listener.onProgress(task.getRecord(), task.getCompletedSize(), task.getTotalSize());
        }
        notifyChange(task);
    }

    public static void onPause(DownloadTask task) {
        getStore().saveRecord(task.getRecord());
        for (DownloadCallback callback : callbacks) {
            callback.onPause(task.getUrl(), task.getFilePath(), task.getCompletedSize());
        }
        notifyChange(task);
    }

    public static void onResult(DownloadTask task) {
        DownloadRecord record = task.getRecord();
        boolean success = record.getStatus() == DownloadStatus.COMPLETED;
        getStore().saveRecord(record);
        for (DownloadCallback callback : callbacks) {
            if (success) {
                callback.onComplete(task.getUrl(), task.getFilePath(), "", task.getTotalSize());
            } else {
                callback.onError(task.getUrl(), task.getFilePath(), task.getError(), task.getTotalSize());
            }
        }
        for (DownloadListener listener : listenersOf(task)) {
            Logger2.info(TAG, listener.getStatsTag() + ": " + record);
            listener.onResult(success, record, task.getHttpCode(), task.getError());
        }
        notifyChange(task);
    }

    private static List<DownloadListener> listenersOf(DownloadTask task) {
        DownloadRequest request = task.getRecord().getRequest();
        return request == null ? java.util.Collections.<DownloadListener>emptyList() : request.getListeners();
    }

    /** The notifications follow the download, on the main thread, while the service runs. */
    private static void notifyChange(DownloadTask task) {
        final Service service = notifier;
        DownloadRequest request = task.getRecord().getRequest();
        if (service == null || request == null || !request.isShowNotification()) {
            return;
        }
        final DownloadTask state = task.snapshot();
        TaskHelper.exec(new TaskHelper.MainThreadTask() {
            @Override
            public void callback(Exception e) {
                DownloadNotifier.updateNotification(service, state);
                if (state.getStatus() != DownloadStatus.PROCESSING && !isAnyRunningBut(state.getUrl())) {
                    service.stopSelf();
                }
            }
        });
    }

    private static boolean isAnyRunningBut(String url) {
        for (DownloadTask task : tasks.values()) {
            if (task.isRunning() && !task.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }
}
