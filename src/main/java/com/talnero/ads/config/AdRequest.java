package com.talnero.ads.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request for an ad from one source: its source key (such as "fyberitl") and placement id, with
 * extras that the loaders and the mediation keep on it.
 */
public class AdRequest {
    /** The source key, such as "fyberitl"; the loaders check that it starts with their prefix. */
    public String position;
    /** The network's placement id. */
    public String adId;
    private final Map<String, Object> extras = Collections.synchronizedMap(new HashMap<String, Object>());

    public AdRequest(String position, String adId) {
        this.position = position;
        this.adId = adId;
    }

    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public Object get(String key) {
        return extras.get(key);
    }

    public void putLong(String key, long value) {
        extras.put(key, value);
    }

    public long getLong(String key, long defValue) {
        Object value = extras.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + position + ", " + adId + "]";
    }
}
