package com.talnero.ads.player.exo.download;

import android.net.Uri;

import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.g.h;

import java.io.IOException;

/**
 * Caches an HLS playlist (the first variant of a master playlist) and its first segments, so the
 * start of the stream plays from the cache.
 */
public class HlsDownloader implements g {
    private final Uri uri;
    private final String customCacheKey;
    private final long segmentCount;
    private final h helper;

    public HlsDownloader(Uri uri, String customCacheKey, long segmentCount, h helper) {
        this.uri = uri;
        this.customCacheKey = customCacheKey;
        this.segmentCount = segmentCount;
        this.helper = helper;
    }

    @Override
    public void a() throws IOException {
        long cached = 0;
        for (String line : CacheDownloader.cacheText(helper, uri, customCacheKey).split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Uri entry = line.contains("://") ? Uri.parse(line)
                    : uri.buildUpon().path(resolve(uri.getPath(), line)).build();
            if (entry.getPath() != null && entry.getPath().endsWith(".m3u8")) {
                new HlsDownloader(entry, null, segmentCount, helper).a();
                return;
            }
            if (cached++ >= segmentCount) {
                return;
            }
            CacheDownloader.cache(helper, entry, null);
        }
    }

    static String resolve(String basePath, String relative) {
        if (relative.startsWith("/")) {
            return relative;
        }
        return basePath.substring(0, basePath.lastIndexOf('/') + 1) + relative;
    }
}
