package com.talnero.ads.report;

import com.talnero.ads.sharemob.AdContentType;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.download.TrackReporter;

import java.util.ArrayList;
import java.util.List;

/** Click tracking urls that wait for the next flush. */
public final class AdClickReporter {
    private static final List<String> PENDING = new ArrayList<>();

    private AdClickReporter() {
    }

    /** Keeps the ad's click urls to be sent at the next flush. */
    public static synchronized void reportClick(AdItem ad, List<String> urls) {
        PENDING.addAll(urls);
    }

    /** Sends the waiting click urls. */
    public static synchronized void flush() {
        if (!PENDING.isEmpty()) {
            TrackReporter.reportUrls(new ArrayList<>(PENDING), AdContentType.VIDEO, "-1");
            PENDING.clear();
        }
    }
}
