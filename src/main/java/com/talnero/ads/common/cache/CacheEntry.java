/*
 * Holds one cached value with a load state, a load timestamp and a timeout, plus a fallback
 * default that the getters return until a real value is stored. setValue marks the entry loaded
 * and restamps the load time. isExpired compares elapsed time with the timeout but never reports a
 * loading entry as expired.
 */
package com.talnero.ads.common.cache;

import android.util.Pair;

public class CacheEntry {
    public static final int STATE_INITIAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Public and writable directly; setState and markLoading change it without touching the value
     * or the timestamp.
     */
    public int state = STATE_INITIAL;

    private long timeoutMillis = 0;
    private long loadTimeMillis = 0;

    private Object value = null;
    private Object defaultValue = null;

    public CacheEntry(Object value, boolean isDefaultValue, long timeoutMillis) {
        // A default leaves loadTimeMillis at 0, so the entry reads as expired at once unless the
        // timeout exceeds the current epoch milliseconds.
        if (isDefaultValue) {
            defaultValue = value;
            state = STATE_INITIAL;
        } else {
            this.value = value;
            state = STATE_LOADED;
            loadTimeMillis = System.currentTimeMillis();
        }
        this.timeoutMillis = timeoutMillis;
    }

    public boolean hasValue() {
        return value != null;
    }

    public boolean isExpired() {
        // Math.abs treats a clock set backwards as elapsed time: loaded at 10000, now 9000,
        // timeout 500 gives 1000 > 500, so the entry is expired.
        return Math.abs(System.currentTimeMillis() - loadTimeMillis) > timeoutMillis && state != STATE_LOADING;
    }

    public void markLoading() {
        state = STATE_LOADING;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    public void setValue(Object value) {
        setValue(value, timeoutMillis);
    }

    public void setValue(Object value, long timeoutMillis) {
        this.value = value;
        state = STATE_LOADED;
        loadTimeMillis = System.currentTimeMillis();
        this.timeoutMillis = timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Getters prefer the loaded value over the default, then cast, and throw ClassCastException
     * when another type is stored.
     */
    public Integer getInteger() {
        Object ret = value != null ? value : defaultValue;
        return (Integer) ret;
    }

    public Long getLong() {
        Object ret = value != null ? value : defaultValue;
        return (Long) ret;
    }

    public Boolean getBoolean() {
        Object ret = value != null ? value : defaultValue;
        return (Boolean) ret;
    }

    public String getString() {
        Object ret = value != null ? value : defaultValue;
        return (String) ret;
    }

    public Object getObject() {
        return value != null ? value : defaultValue;
    }

    public Pair<Boolean, Boolean> getPair() {
        Object ret = value != null ? value : defaultValue;
        return (Pair<Boolean, Boolean>) ret;
    }
}
