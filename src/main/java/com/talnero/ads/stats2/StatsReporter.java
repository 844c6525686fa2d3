package com.talnero.ads.stats2;

/**
 * Receives load events keyed by portal; onListenerSet passes in the StatsListener.
 */
public interface StatsReporter {
    void onListenerSet(StatsListener listener);

    void onStart(String portal);

    void onTiming(String portal, long timing, long total);

    void onResult(String portal, boolean isResult, String error);

    void onSuccess(String portal);

    void onFailure(String portal);
}
