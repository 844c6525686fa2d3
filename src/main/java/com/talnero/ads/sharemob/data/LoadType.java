package com.talnero.ads.sharemob.data;

/** Why ads are requested ahead of their show: "lgc_<value>" and "ad_count_<value>" in ad_advance_info. */
public enum LoadType {
    BACKLOAD(1), OFFLINE_LOAD(2);

    private final int value;

    LoadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
