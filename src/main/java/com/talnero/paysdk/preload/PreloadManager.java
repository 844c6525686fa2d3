/*
 * Keeps a file cache of web resources listed in a cloud config and serves them to a WebView in
 * place of network loads. preloadFiles checks each configured URL against the cache, keyed by the
 * MD5 of the URL, and hands the ones that need fetching to one background task that downloads them
 * in turn. shouldInterceptRequest and getCachedResponse read from the same cache and return null
 * when nothing is cached, so the WebView loads the resource itself. A single shared instance owns
 * the cache.
 */
package com.talnero.paysdk.preload;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.core.preload.cache.FileCache;
import com.talnero.paysdk.core.preload.bean.CloudConfig;
import com.talnero.paysdk.util.Md5Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreloadManager {

    /**
     * Files are stored under the MD5 hash of their URL, so lookups and downloads must hash the URL
     * the same way.
     */
    private FileCache cache;

    private static volatile PreloadManager instance;
    private static String logTag = "preload.SPPreloadManager";

    /**
     * Timeouts in milliseconds for preload downloads: 30 seconds to read and 15 to connect.
     */
    private final int readTimeout = 30 * 1000;
    private final int connectTimeout = 15 * 1000;

    private PreloadManager() {
        // The cache is built from the application context held by Registry, not from any caller's
        // context.
        cache = new FileCache(Registry.getContext());
    }

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                instance = new PreloadManager();
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(Context context, WebResourceRequest request) {
        WebResourceResponse response = null;
        if (request != null && request.getUrl() != null) {
            // Requires Lollipop, where WebResourceRequest exists, and uses only the request's URL.
            response = getCachedResponse(context, request.getUrl().toString());
        }
        return response;
    }

    public WebResourceResponse getCachedResponse(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WebResourceResponse response = null;
        try {
            if (cache != null) {
                InputStream cacheInputStream = cache.open(Md5Utils.md5(url));
                if (cacheInputStream != null) {
                    Logger2.d(logTag, "intercept hit cache " + " url=" + url);
                    // The MIME type comes from the URL's file extension and may be null for an
                    // unknown one; the encoding is passed as an empty string.
                    response = new WebResourceResponse(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)),
                            "",
                            cacheInputStream);
                }

            }
        }catch (Exception e){}
        // Any failure while opening the cache is swallowed and yields null, so the request goes to
        // the network.
        return response;
    }

    public void preloadFiles(CloudConfig cloudConfig) {

        try {
            Logger2.d(logTag, "preload start");
            if (cloudConfig != null && cloudConfig.getItems() != null && cache != null) {

                // Keyed by the URL hash, so a URL listed twice is downloaded once, and the later
                // item is kept.
                Map<String, CloudConfig.PreloadItem> items = new HashMap<>();
                for (int i = 0; i < cloudConfig.getItems().size(); i++) {
                    CloudConfig.PreloadItem item = cloudConfig.getItems().get(i);
                    if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                        String key = Md5Utils.md5(item.getUrl());
                        // A download is needed when no cached file exists or its MD5 differs from
                        // the configured md5. A cached item without an md5 is kept.
                        if (!TextUtils.isEmpty(key) && needsDownload(key, item)) {
                            items.put(key, item);
                        } else {
                            Logger2.d(logTag, "cache has file don't need download. " + item.getUrl());
                        }
                    } else {
                        Logger2.d(logTag, "item is invalid. " + (item != null ? "url=" + item.getUrl() : "null"));
                    }
                }
                // Downloads start only after the whole list has been checked, and preloadFiles
                // returns without waiting for them.
                if (items.size() > 0) {

                    startDownloads(items);
                } else {
                    Logger2.d(logTag, "don't need to download file");
                }
            }
            Logger2.d(logTag, "preload finish");
        } catch (Exception exception) {
            Logger2.d(logTag, "preload exp=" + exception.getMessage());
        }
    }

    private boolean needsDownload(String key, CloudConfig.PreloadItem item) {
        InputStream cached = null;
        try {
            cached = cache.open(key);
            // Hashing consumes the cached stream, which is closed below either way. Example: a
            // cached file whose hash differs from the item's md5 returns true and is fetched
            // again.
            return cached == null || !item.getMd5().equals(Md5Utils.md5(cached));
        } catch (Exception e) {
            Logger2.d(logTag, "check cache exp=" + e.getMessage() + ". url=" + item.getUrl());
            // When the check itself fails, the file is treated as not needing a download.
            return false;
        } finally {
            if (cached != null) {
                try {
                    cached.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void startDownloads(final Map<String, CloudConfig.PreloadItem> items) {

        if (items == null || items.size() == 0) {
            return;
        }
        Logger2.d(logTag, "doWork tid=" + Thread.currentThread().getId());

        TaskHelper.exec(new TaskHelper.CancellableTask() {

            @Override
            public void execute() throws Exception {
                Log.d(logTag, "start download tid=" + Thread.currentThread().getId());

                // Items are downloaded one after another on the same worker thread, so one slow
                // URL delays the rest, each bounded by the timeouts.
                Iterator<Map.Entry<String, CloudConfig.PreloadItem>> iter = items.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, CloudConfig.PreloadItem> entry = iter.next();
                    String key = entry.getKey();
                    CloudConfig.PreloadItem item = entry.getValue();
                    Logger2.d(logTag, "start url=" + item);
                    downloadFile(key, item);
                }
            }

            @Override
            public void callback(Exception e) {
            }
        });

    }

    private void downloadFile(String key, CloudConfig.PreloadItem item) {
        if (item == null) {
            return;
        }
        DurationTimer durationTimer = new DurationTimer();

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(item.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            // Only a 200 response is saved; any other final status, after redirects are followed,
            // is just logged.
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {

                InputStream connInput = urlConnection.getInputStream();
                // The file is saved first and checked afterwards, so a mismatching download sits
                // in the cache briefly before it is removed.
                cache.save(key, connInput);

                // verify md5; a file that cannot be verified is removed from the cache
                if (!TextUtils.isEmpty(item.getMd5())) {
                    try {
                        String cacheMd5 = Md5Utils.md5(cache.open(key));
                        if (!item.getMd5().equals(cacheMd5)) {
                            Logger2.d(logTag, "invalid file and remove it from cache. " + item.getUrl());
                            cache.remove(key);
                        }
                    } catch (Exception verifyException) {
                        Logger2.d(logTag, "verify failed and remove it from cache. " + item.getUrl());
                        cache.remove(key);
                    }
                }
                Logger2.d(logTag, "download successed, save to cache. url=" + item.getUrl());
            } else {
                Logger2.d(logTag, "download failed. url=" + item.getUrl());
            }
        } catch (Exception exception) {
            Logger2.d(logTag, "download exp=" + exception.getMessage() + ". url=" + item.getUrl());

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // The duration covers connecting, saving and verifying, and is logged whether or not the
        // download succeeded.
        durationTimer.logDuration();
    }

    private static class DurationTimer {
        /**
         * Set when the timer is created, which is at the start of downloadFile.
         */
        public long startTime = System.currentTimeMillis();

        public DurationTimer() {
        }

        public void logDuration() {
            long duration = System.currentTimeMillis() - startTime;
            Logger2.d(logTag, "duration=" + duration);
        }
    }
}
