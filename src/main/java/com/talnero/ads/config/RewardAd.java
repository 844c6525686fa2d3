package com.talnero.ads.config;

/**
 * A rewarded ad that a network loader hands out: shown once, when valid.
 */
public interface RewardAd {
    void show();

    /** The network's own ad object. */
    Object getAd();

    /** Loaded, not shown yet, and still accepted by the network. */
    boolean isValid();
}
