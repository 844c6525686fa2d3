package com.talnero.ads.api;

import com.talnero.ads.loader.helper.FullScreenAdHelper;

/**
 * The game's interstitial ads.
 */
public final class InterstitialAds {
    private static final int TYPE = 5;

    private InterstitialAds() {
    }

    public static void preload(String unitId) {
        FullScreenAdHelper.loadFullScreenAd(unitId, null, TYPE);
    }

    public static void load(String unitId, AdLoadListener listener) {
        FullScreenAdHelper.loadFullScreenAd(unitId, listener, TYPE, true);
    }

    public static boolean isReady(String unitId, String scene) {
        return FullScreenAdHelper.hasFullScreenAdCache(unitId, TYPE, scene, "");
    }

    public static void show(String unitId, AdActionListener listener) {
        FullScreenAdHelper.showFullScreenAd(unitId, listener, TYPE);
    }

    public static void show(AdWrapper ad, AdActionListener listener) {
        show(ad, "", listener);
    }

    public static void show(AdWrapper ad, String scene, AdActionListener listener) {
        FullScreenAdHelper.showFullScreenAd(ad == null ? null : ad.getWrapper(), listener, TYPE, scene, "");
    }
}
