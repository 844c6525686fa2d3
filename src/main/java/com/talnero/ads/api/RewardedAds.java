package com.talnero.ads.api;

import com.talnero.ads.loader.helper.FullScreenAdHelper;

/**
 * The game's rewarded ads.
 */
public final class RewardedAds {
    private static final int TYPE = 15;

    private RewardedAds() {
    }

    public static void preload(String unitId) {
        FullScreenAdHelper.loadFullScreenAd(unitId, null, TYPE);
    }

    public static void load(String unitId, AdLoadListener listener) {
        FullScreenAdHelper.loadFullScreenAd(unitId, listener, TYPE, true);
    }

    /** A preload with the scene parts of the reward. */
    public static void load(String unitId, String[] parts) {
        preload(unitId);
    }

    public static boolean isReady(String unitId, String scene, String extra) {
        return FullScreenAdHelper.hasFullScreenAdCache(unitId, TYPE, scene, extra);
    }

    public static void show(String unitId, AdActionListener listener) {
        FullScreenAdHelper.showFullScreenAd(unitId, listener, TYPE);
    }

    public static void show(AdWrapper ad, AdActionListener listener) {
        FullScreenAdHelper.showFullScreenAd(ad == null ? null : ad.getWrapper(), listener, TYPE, "", "");
    }
}
