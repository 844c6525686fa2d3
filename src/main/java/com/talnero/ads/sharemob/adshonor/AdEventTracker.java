package com.talnero.ads.sharemob.adshonor;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.store.AdshonorStore;
import com.talnero.common.util.Registry;

import java.util.List;

/** Follows the kept (advance) ads: those whose resources are to be cached, and those let go. */
public final class AdEventTracker {
    private static final AdEventTracker INSTANCE = new AdEventTracker();

    private AdEventTracker() {
    }

    public static AdEventTracker getInstance() {
        return INSTANCE;
    }

    /** The kept ads, whose media the resource preload caches. */
    public List<AdItem> getPreloadItems() {
        return AdvanceCacheManager.getInstance().getAds();
    }

    /** A click on a kept ad: its click counts are kept with it. */
    public void track(AdItem ad) {
        AdvanceCacheManager.getInstance().updateAd(ad);
    }

    public void onAdClicked(AdItem ad) {
        track(ad);
    }

    /** Forgets the abandoned ads' shows. */
    public void removeAbandoned(List<String> adIds) {
        for (String adId : adIds) {
            AdshonorStore.removeShows(Registry.getContext(), adId);
        }
    }
}
