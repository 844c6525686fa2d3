package com.talnero.ads.ad;

import com.talnero.ads.sharemob.track.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/** Puts an ad's urls in the form they are requested in. */
public final class AdUrlConverter {
    private AdUrlConverter() {
    }

    /** Trimmed, with its spaces encoded. */
    public static String normalizeUrl(String url) {
        return url == null ? null : url.trim().replace(" ", "%20");
    }

    /** A landing url in the form it is opened in. */
    public static String convert(String url) {
        return normalizeUrl(url);
    }

    /** The track info's urls, normalized; empty ones dropped. */
    public static List<String> convertUrls(TrackInfo trackInfo, List<String> urls, boolean replaceMacros) {
        List<String> converted = new ArrayList<>();
        for (String url : urls) {
            String normalized = normalizeUrl(url);
            if (normalized != null && !normalized.isEmpty()) {
                converted.add(normalized);
            }
        }
        return converted;
    }
}
