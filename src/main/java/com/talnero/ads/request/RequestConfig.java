package com.talnero.ads.request;

/**
 * Whether an ad type may be requested, how many ads one request asks for, and how long a running
 * request may take (0 when none is set).
 */
public class RequestConfig {
    private final boolean enable;
    private final int count;
    private final long timeout;

    public RequestConfig(boolean enable, int count) {
        this(enable, count, 0);
    }

    public RequestConfig(boolean enable, int count, long timeout) {
        this.enable = enable;
        this.count = count;
        this.timeout = timeout;
    }
}
