package com.talnero.ads.api;

/**
 * The game's interstitial ads.
 */
public final class InterstitialAds {
    private InterstitialAds() {
    }

    public static void preload(String unitId) {
        FullScreenAds.preload("interstitial", unitId);
    }

    public static void load(String unitId, AdLoadListener listener) {
        FullScreenAds.load(unitId, listener);
    }

    public static boolean isReady(String unitId, String scene) {
        return false;
    }

    public static void show(String unitId, AdActionListener listener) {
        FullScreenAds.show(unitId, listener);
    }

    public static void show(AdWrapper ad, AdActionListener listener) {
        FullScreenAds.show(ad.getUnitId(), listener);
    }

    public static void show(AdWrapper ad, String scene, AdActionListener listener) {
        FullScreenAds.show(ad.getUnitId(), listener);
    }
}
