package com.talnero.ads.config;

/**
 * A rewarded ad that a network loader hands out: shown once, when valid. The networks name the ad
 * object getAd or getAdId and the check isValid or isReady: each implements one of each pair.
 */
public interface RewardAd {
    void show();

    /** The network's own ad object. */
    default Object getAd() {
        return getAdId();
    }

    default Object getAdId() {
        return getAd();
    }

    /** Loaded, not shown yet, and still accepted by the network. */
    default boolean isValid() {
        return isReady();
    }

    default boolean isReady() {
        return isValid();
    }
}
