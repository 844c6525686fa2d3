package com.talnero.ads.config;

/**
 * Holds one loaded ad.
 */
public class AdWrapper {
    private final Object ad;

    public AdWrapper(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }
}
