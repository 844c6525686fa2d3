/*
 * Wraps the static DownloadManager2 API so ad code can start, pause and query downloads and get
 * their progress events. The first instance created while no cache is set registers one
 * DownloadManager2 callback and builds a default cache that delegates to DownloadManager2. Events
 * reaching that callback go to the public eventListener, which passes each one to every
 * StatsReporter in the shared listeners list. All state is static, so every instance shares the
 * same cache, callback registration and reporter list.
 */
package com.talnero.ads.sharemob.download;

import android.text.TextUtils;

import com.talnero.ads.download.DownloadManager2;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.ads.stats2.StatsObserver;
import com.talnero.ads.stats2.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class DownloadStateHelper {
    private static final String TAG = "DownloadStateHelper";
    private static StatsReporter listener;
    private static DownloadCache cache;
    /**
     * Every reporter passed to a constructor, in registration order; the same reporter added twice
     * is notified twice.
     */
    private static List<StatsReporter> listeners = new ArrayList<>();
    private static long completedBytes;
    DownloadManager2.DownloadCallback callback;
    private String url;

    public DownloadStateHelper(String url, StatsReporter listener) {
        this.url = url;
        DownloadStateHelper.listener = listener;
        listeners.add(listener);
        // Setup runs only while no cache exists, so later instances reuse the first callback; if
        // setCache installed a cache before any construction, no callback is ever registered and
        // reporters receive no events.
        if (cache == null) {
            initCallback();
            initCache();
        }
    }

    private void initCache() {
        // Default cache: lookups, start and pause go straight to DownloadManager2 using the given
        // id, while clear and remove do nothing.
        cache = new DownloadCache() {
            @Override
            public DownloadRecord getRecord(String id) {
                return DownloadManager2.getDownloadRecord(id);
            }

            @Override
            public boolean isDownloaded(String id) {
                return DownloadManager2.isDownloaded(id);
            }

            @Override
            public void pauseTask(String id) {
                DownloadManager2.pauseDownload(id);
            }

            @Override
            public void startTask(String id) {
                DownloadManager2.startDownload(id);
            }

            @Override
            public void clear() {
            }

            @Override
            public void remove(String url) {

            }
        };
    }

    private void initCallback() {
        // Turns DownloadManager2 events into eventListener calls; added once through addCallback
        // below and never removed in this class.
        callback = new DownloadManager2.DownloadCallback() {

            @Override
            public void onStart(String downloadUrl, String filePath, long total, long completed) {
                // Builds a fresh record from the url's download id and the byte counts reported at
                // start, so reporters get a snapshot rather than the manager's own record.
                DownloadRecord record = new DownloadRecord();
                record.setDownloadId(DownloadManager2.getDownloadId(downloadUrl));
                record.setCompletedSize(completed);
                record.setTotalSize(total);
                record.setSourceUrl(downloadUrl);
                eventListener.onListener(record);
            }

            @Override
            public void onPause(String downloadUrl, String filePath, long size) {
                eventListener.onSuccess(downloadUrl);
            }

            @Override
            public void onProgress(String downloadUrl, String filePath, long total, long completed) {
                eventListener.onTiming(downloadUrl, total, completed);
            }

            @Override
            public void onError(String downloadUrl, String filePath, String errorInfo, long total) {
                // Errors and completions both end in onResult, told apart only by the success
                // flag, with no md5 passed.
                eventListener.onResult(downloadUrl, false, null);
            }

            @Override
            public void onComplete(String downloadUrl, String filePath, String errorInfo, long total) {
                eventListener.onResult(downloadUrl, true, null);
            }

            @Override
            public void onRemove(String downloadUrl, String filePath) {
            }
        };
        DownloadManager2.addCallback(callback);
    }

    /**
     * Replaces the cache for all instances; setting null makes start and pause do nothing,
     * getRecord return null and isCached return false.
     */
    public static void setCache(DownloadCache cache) {
        DownloadStateHelper.cache = cache;
    }

    public static DownloadCache getCache() {
        return cache;
    }

    public static void startDownload(String id) {
        if (cache != null) {
            cache.startTask(id);
        }
    }

    public static void pauseDownload(String id) {
        if (cache != null) {
            cache.pauseTask(id);
        }
    }

    public static void unregister() {
        // Removes only the reporter held in the static field, which is the one given to the most
        // recent constructor.
        listeners.remove(listener);
        listener = null;
    }

    /**
     * 事件监听
     */

    public static StatsObserver.LoadObserver eventListener = new StatsObserver.LoadObserver() {

        @Override
        public void onListener(DownloadRecord record) {
            Logger2.d(TAG, "onStart() called with: record = [" + record + "]");
            for (StatsReporter listener: listeners) {
                listener.onListenerSet(record);
            }
        }

        @Override
        public void onSuccess(String url) {
            Logger2.d(TAG, "onPause() called with: url = [" + url + "]");
            for (StatsReporter listener: listeners) {
                listener.onStart(url);
            }
        }

        @Override
        public void onFailure(String url) {
            Logger2.d(TAG, "onUpdate() called with: url = [" + url + "]");
            for (StatsReporter listener: listeners) {
                listener.onSuccess(url);
            }
        }

        @Override
        public void onTiming(String url, long total, long completed) {
            Logger2.d(TAG, " xyz onProgress() called with: url = [" + url + "], total = [" + total + "], completed = [" + completed + "]");
            completedBytes = completed;
            for (StatsReporter listener: listeners) {
                listener.onTiming(url, total, completed);
            }
        }

        @Override
        public void onStart(String url) {
            for (StatsReporter listener: listeners) {
                listener.onFailure(url);
            }
        }

        @Override
        public void onResult(String url, boolean success, String md5) {
            for (StatsReporter listener: listeners) {
                listener.onResult(url, success, md5);
            }
        }
    };

    public DownloadRecord getRecord(String id) {
        return cache != null ? cache.getRecord(id) : null;
    }

    public void setUrl(String url) {
        this.url = url;
        if (cache != null) {
            cache.remove(url);
        }
    }

    public static boolean isCached(String url) {
        return cache != null && cache.isDownloaded(url);
    }

    /**
     * Null or empty urls give -1 without asking DownloadManager2.
     */
    public int getDownloadIdByApiUrl(String url) {
        return TextUtils.isEmpty(url) ? -1 : DownloadManager2.getDownloadId(url);
    }

    public static String getCacheKey(String url) {
        // Key is "apk_" plus String.hashCode, so it may hold a minus sign, as in "apk_-" followed
        // by digits; different urls can share a key, and a null url throws NullPointerException.
        return "apk_" + url.hashCode();
    }

    /**
     * Storage and control operations the helper routes through, swappable with setCache; ids are
     * passed as strings.
     */
    public interface DownloadCache {

        void clear();

        void remove(String url);

        DownloadRecord getRecord(String str);

        boolean isDownloaded(String str);

        void pauseTask(String str);

        void startTask(String str);
    }
}
