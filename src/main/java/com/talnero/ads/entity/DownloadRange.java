package com.talnero.ads.entity;

/** A run of bytes of a download: from start, length bytes; current is the last byte written (start - 1: none). */
public class DownloadRange {
    private final long start;
    private final long length;
    private volatile long current;

    public DownloadRange(long start, long length) {
        this.start = start;
        this.length = length;
        this.current = start - 1;
    }

    public long getStart() {
        return start;
    }

    public long getLength() {
        return length;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }
}
