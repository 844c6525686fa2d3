package com.talnero.ads.api;

/**
 * The game's rewarded ads.
 */
public final class RewardedAds {
    private RewardedAds() {
    }

    public static void preload(String unitId) {
        FullScreenAds.preload("rewarded", unitId);
    }

    public static void load(String unitId, AdLoadListener listener) {
        FullScreenAds.load(unitId, listener);
    }

    /** A preload with the scene parts of the reward. */
    public static void load(String unitId, String[] parts) {
        FullScreenAds.preload("rewarded", unitId);
    }

    public static boolean isReady(String unitId, String scene, String extra) {
        return false;
    }

    public static void show(String unitId, AdActionListener listener) {
        FullScreenAds.show(unitId, listener);
    }

    public static void show(AdWrapper ad, AdActionListener listener) {
        FullScreenAds.show(ad.getUnitId(), listener);
    }
}
