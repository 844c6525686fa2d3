/*
 * Works out which directory ad media is cached in and keeps one shared cache object per directory.
 * Both path helpers prefer the external cache directory and fall back to the internal one when it
 * is missing or not writable. They then nest a fixed folder inside it, plus an "audios" folder for
 * audio types. sharedCache stores the objects it builds in a static map keyed by absolute path,
 * under a lock on that map, so later calls for the same directory get the same instance.
 */
package com.talnero.ads.player.exo;

import android.content.Context;

import com.google.android.exoplayer2.j.a.p;
import com.google.android.exoplayer2.j.a.r;
import com.talnero.ads.common.file.FileMover;
import com.talnero.ads.player.MediaType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AdCacheDirs {

    public static final String LANDING_CACHE_DIR_NAME = "ad_exoplayer_landing_cache";
    /**
     * Keyed by absolute path and read or written only while holding its own lock.
     */
    private static final Map<String, r> sCacheByDir = new HashMap<>();

    /**
     * The cache built for the directory, shared by every player that asks for it. When r.b
     * reports true for a directory no cache was built for here, null is returned.
     */
    static r sharedCache(File dir, MediaType type) {
        synchronized (sCacheByDir) {
            // Keying on the absolute path lets two different File objects for the same path share
            // one entry.
            r cache = sCacheByDir.get(dir.getAbsolutePath());
            if (cache == null && !r.b(dir)) {
                // The size passed here comes from getDefaultCacheSize, which ignores the type, so
                // every cache gets 50 MB.
                cache = new r(dir, new p(getDefaultCacheSize(type)));
                sCacheByDir.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public static String getCacheDirectory(Context context, MediaType type) {
        return resolveCacheDirectory(context, type, "ad_exoplayer_cache");
    }

    public static String resolveCacheDirectory(Context context, MediaType type, String dirName) {
        if (context == null) {
            return null;
        }
        File rootDir = context.getExternalCacheDir();
        if (rootDir == null || !rootDir.canWrite()) {
            rootDir = context.getCacheDir();
        }
        // A null type returns the bare root, and no subfolder is created.
        if (type == null) {
            return rootDir.getAbsolutePath();
        }
        File cacheDir = new File(rootDir, dirName);
        // For example, an AUDIO type resolves to <root>/ad_exoplayer_cache/audios, while any other
        // type stops at <root>/ad_exoplayer_cache.
        if (type.toString().contains("AUDIO")) {
            cacheDir = new File(cacheDir, "audios");
        }
        // The result of mkdirs is not checked here. The check on the next line decides instead,
        // returning the root if the folder still is not a directory.
        cacheDir.mkdirs();
        return cacheDir.exists() && cacheDir.isDirectory() ? cacheDir.getAbsolutePath() : rootDir.getAbsolutePath();
    }

    /**
     * Returns 0 for a null context. It measures ad_exoplayer_cache when that folder exists and
     * otherwise measures the whole root.
     */
    public static long getCacheSize(Context context) {
        if (context == null) {
            return 0;
        }
        File rootDir = context.getExternalCacheDir();
        if (rootDir == null || !rootDir.canWrite()) {
            rootDir = context.getCacheDir();
        }
        File cacheDir = new File(rootDir, "ad_exoplayer_cache");
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            return FileMover.getFileSize(cacheDir);
        }
        return FileMover.getFileSize(rootDir);
    }

    /**
     * The type is ignored: every type gets 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static long getDefaultCacheSize(MediaType type) {
        // 50MB
        return 50L * 1024 * 1024;
    }

}
