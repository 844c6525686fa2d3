/*
 * Holds one cached value with a fallback default, a state code, a timeout and the time the value
 * was last set, so a caller can ask whether it is still fresh. The non-default constructor and
 * setValue stamp the current time and move the state to STATE_SET. lock pins the entry so that
 * isExpired reports false whatever its age. The typed getters return the set value when it is
 * non-null and otherwise the default.
 */
package com.talnero.common.util;

import android.util.Pair;

public class CacheEntry {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_LOCKED = 1;
    public static final int STATE_SET = 2;
    public static final int STATE_OTHER = 3;

    public int state = STATE_DEFAULT;
    private long timeoutMillis = 0;
    private long timestamp = 0;

    private Object value = null;
    private Object defaultValue = null;

    /**
     * With isDefault the value becomes only the fallback and the timestamp stays 0, so unless the
     * timeout is huge the entry reads as expired at once (while unlocked).
     */
    public CacheEntry(Object value, boolean isDefault, long timeoutMillis) {
        if (isDefault) {
            defaultValue = value;
            state = STATE_DEFAULT;
        } else {
            this.value = value;
            state = STATE_SET;
            timestamp = System.currentTimeMillis();
        }
        this.timeoutMillis = timeoutMillis;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setValue(Object value) {
        this.value = value;
        this.state = STATE_SET;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean hasValue() {
        return value != null;
    }

    public boolean isExpired() {
        // Math.abs counts a clock that moved backwards as elapsed time too; e.g. timestamp 10000,
        // timeout 5000: now 16000 or 4000 gives expired, 14000 does not, and exactly 15000 does
        // not because the test is strict.
        if (Math.abs(System.currentTimeMillis() - timestamp) > timeoutMillis && state != STATE_LOCKED) {
            return true;
        }
        return false;
    }

    public void lock() {
        this.state = STATE_LOCKED;
    }

    public boolean isLocked() {
        return this.state == STATE_LOCKED;
    }

    /**
     * A stored object of another type makes these casts throw ClassCastException; if both value
     * and default are null the result is null.
     */
    public Integer getInteger() {
        return (Integer)((value != null) ? value : defaultValue);
    }

    public Long getLong() {
        return (Long)((value != null) ? value : defaultValue);
    }

    public Boolean getBoolean() {
        return (Boolean)((value != null) ? value : defaultValue);
    }

    public String getString() {
        return (String)((value != null) ? value : defaultValue);
    }

    public Object getObject() {
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public Pair<Boolean, Boolean> getPair() {
        return (Pair<Boolean, Boolean>)((value != null) ? value : defaultValue);
    }
}
