package com.talnero.ads.download.service;

import com.talnero.ads.stats.AdStats;
import com.talnero.common.util.Registry;

import java.util.HashMap;

/** The downloader's events, through the ad SDK's stats. */
public final class DownloadStats {
    private DownloadStats() {
    }

    public static void collectEvent(String eventId) {
        AdStats.send(Registry.getContext(), eventId, new HashMap<String, String>());
    }
}
