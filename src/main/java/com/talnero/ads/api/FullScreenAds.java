package com.talnero.ads.api;

import com.talnero.ads.config.AdError2;
import com.talnero.ads.sdk.AdSdk;
import com.talnero.common.settings.Logger2;

/**
 * What interstitial and rewarded ads share. No ad network is joined to the SDK yet, so a load
 * ends in onAdError and a show in onAdFailed: NOT_INITIALIZED before AdSdk.init, then NO_FILL
 * for a load and NOT_READY for a show. Nothing is ever ready.
 */
final class FullScreenAds {
    private static final String TAG = "AD.Api";

    private FullScreenAds() {
    }

    static void preload(String type, String unitId) {
        Logger2.debug(TAG, type + " preload " + unitId + ": no ad network");
    }

    static void load(String unitId, AdLoadListener listener) {
        if (listener != null) {
            listener.onAdError(unitId, AdSdk.isInitialized() ? new AdError2(AdError2.NO_FILL, "no ad network")
                    : new AdError2(AdError2.NOT_INITIALIZED, "ad sdk not initialized"));
        }
    }

    static void show(String unitId, AdActionListener listener) {
        if (listener != null) {
            listener.onAdFailed(unitId, AdSdk.isInitialized() ? new AdError2(AdError2.NOT_READY, "no ad ready")
                    : new AdError2(AdError2.NOT_INITIALIZED, "ad sdk not initialized"));
        }
    }
}
