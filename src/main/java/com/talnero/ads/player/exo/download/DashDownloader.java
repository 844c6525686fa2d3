package com.talnero.ads.player.exo.download;

import android.net.Uri;

import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.g.h;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Caches a DASH manifest and, of the representation with the highest bandwidth within the bitrate
 * (else the lowest), its initialization and first segments.
 */
public class DashDownloader implements g {
    private static final Pattern REPRESENTATION = Pattern.compile("<Representation\\b([^>]*)>(.*?)</Representation>", Pattern.DOTALL);
    private static final Pattern BANDWIDTH = Pattern.compile("bandwidth=\"(\\d+)\"");
    private static final Pattern RESOURCE = Pattern.compile("<BaseURL>([^<]+)</BaseURL>|(?:initialization|sourceURL|media)=\"([^\"$]+)\"");

    private final Uri uri;
    private final String customCacheKey;
    private final long segmentCount;
    private final int bitrate;
    private final h helper;

    public DashDownloader(Uri uri, String customCacheKey, long segmentCount, int bitrate, h helper) {
        this.uri = uri;
        this.customCacheKey = customCacheKey;
        this.segmentCount = segmentCount;
        this.bitrate = bitrate;
        this.helper = helper;
    }

    @Override
    public void a() throws IOException {
        Matcher representation = REPRESENTATION.matcher(CacheDownloader.cacheText(helper, uri, customCacheKey));
        String chosen = null;
        long chosenBandwidth = -1;
        long lowestBandwidth = Long.MAX_VALUE;
        String lowest = null;
        while (representation.find()) {
            Matcher bandwidth = BANDWIDTH.matcher(representation.group(1));
            long value = bandwidth.find() ? Long.parseLong(bandwidth.group(1)) : 0;
            if (value <= bitrate && value > chosenBandwidth) {
                chosen = representation.group(2);
                chosenBandwidth = value;
            }
            if (value < lowestBandwidth) {
                lowest = representation.group(2);
                lowestBandwidth = value;
            }
        }
        if (chosen == null && (chosen = lowest) == null) {
            return;
        }
        Matcher resource = RESOURCE.matcher(chosen);
        for (long cached = 0; resource.find() && cached <= segmentCount; cached++) {
            String path = resource.group(1) != null ? resource.group(1).trim() : resource.group(2);
            Uri entry = path.contains("://") ? Uri.parse(path)
                    : uri.buildUpon().path(HlsDownloader.resolve(uri.getPath(), path)).build();
            CacheDownloader.cache(helper, entry, null);
        }
    }
}
