package com.talnero.ads.stats2;

import com.talnero.ads.entity.DownloadRecord;

/**
 * Receives load events keyed by portal; onListenerSet passes in the download's record.
 */
public interface StatsReporter {
    void onListenerSet(DownloadRecord listener);

    void onStart(String portal);

    void onTiming(String portal, long timing, long total);

    void onResult(String portal, boolean isResult, String error);

    void onSuccess(String portal);

    void onFailure(String portal);
}
