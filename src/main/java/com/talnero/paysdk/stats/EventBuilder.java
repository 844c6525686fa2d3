/*
 * Fluent builder that collects string event parameters under fixed keys in a HashMap. Each setter
 * returns the builder so calls chain, and setting the same key twice keeps the last value.
 */
package com.talnero.paysdk.stats;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {
    private Map<String, String> params;

    public EventBuilder() {
        this.params = new HashMap<>();
    }

    public EventBuilder setTradeNo(String tradeNo) {
        return put("tradeNo", tradeNo);
    }

    public EventBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public EventBuilder setPayNo(String payNo) {
        return put("payNo", payNo);
    }

    public EventBuilder setStatus(String status) {
        return put("status", status);
    }

    /**
     * Stored as decimal text, e.g. 1500 becomes "1500".
     */
    public EventBuilder setDuration(long duration) {
        return put("duration", "" + duration);
    }

    public EventBuilder setOrderId(String orderId) {
        return put("orderId", orderId);
    }

    /**
     * Returns the live map, not a copy, so later puts still show up in it.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
