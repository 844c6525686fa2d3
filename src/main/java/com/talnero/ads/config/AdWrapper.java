package com.talnero.ads.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One loaded ad: the request it answers, the network's ad, the key its events come under, and how
 * long it may wait to be shown.
 */
public class AdWrapper {
    private final AdRequest request;
    private final long ttlMillis;
    private final Object ad;
    private final Object key;
    private final long loadedAt = System.currentTimeMillis();
    private final Map<String, String> extras = Collections.synchronizedMap(new HashMap<String, String>());
    /** Set when the reward is earned, read when the ad closes. */
    public boolean hasRewarded;

    public AdWrapper(AdRequest request, long ttlMillis, Object ad, Object key) {
        this.request = request;
        this.ttlMillis = ttlMillis;
        this.ad = ad;
        this.key = key;
    }

    public AdRequest getRequest() {
        return request;
    }

    public long getTtl() {
        return ttlMillis;
    }

    public Object getAd() {
        return ad;
    }

    public Object getKey() {
        return key;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadedAt > ttlMillis;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    /** Not expired, and a full-screen ad that can still be shown. */
    public boolean isReady() {
        if (isExpired()) {
            return false;
        }
        if (ad instanceof InterstitialAd) {
            return ((InterstitialAd) ad).isValid();
        }
        return !(ad instanceof RewardAd) || ((RewardAd) ad).isValid();
    }

    public String getUnitId() {
        return getStringExtra("unitId");
    }

    public String getSourceName() {
        return request.position;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public boolean getBooleanExtra(String key, boolean defValue) {
        String value = extras.get(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public String getStringExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return "AdWrapper[" + request + ", " + ad + "]";
    }
}
