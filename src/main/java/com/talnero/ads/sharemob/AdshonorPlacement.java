/*
 * Contract for a placement that exposes its id, AdItem data and expiry duration and can be shown
 * and released. Int constants name lifecycle states and ad sources, and PlacementType lists three
 * placement kinds.
 */
package com.talnero.ads.sharemob;

import com.talnero.ads.sharemob.data.AdItem;

public interface AdshonorPlacement {
    public static final int STATE_NEW = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_SHOWING = 4;
    public static final int STATE_CLOSED = 5;

    /**
     * Source codes are a separate int range from 1 to 6, overlapping the state codes 1 to 5, so
     * the two must not be mixed.
     */
    public static final int SOURCE_LOCAL = 1;
    public static final int SOURCE_REMOTE = 2;
    public static final int SOURCE_CACHE = 3;
    public static final int SOURCE_NETWORK = 4;
    public static final int SOURCE_PRELOAD = 5;
    public static final int SOURCE_FALLBACK = 6;

    // get placement id
    public String getPlacementId();

    public AdItem getAdshonorData();

    public void show();

    public void release();

    public long getExpiredDuration();

    public enum PlacementType {
        NORMAL,
        CONTRACT,
        CPT
    }
}
