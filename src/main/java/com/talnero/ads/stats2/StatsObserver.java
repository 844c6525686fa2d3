/*
 * Observer hierarchy for load statistics: every observer gets onResult, BaseObserver adds onStart,
 * and LoadObserver adds the download record, timing, success and failure callbacks keyed by
 * portal.
 */
package com.talnero.ads.stats2;

import com.talnero.ads.entity.DownloadRecord;

public interface StatsObserver {

    // Base observer.
    interface BaseObserver extends StatsObserver {

        void onStart(String portal);
    }

    void onResult(String portal, boolean isResult, String error);

    interface LoadObserver extends BaseObserver {

        void onListener(DownloadRecord listener);

        void onTiming(String portal, long timing, long total);

        void onSuccess(String portal);

        void onFailure(String portal);
    }
}
