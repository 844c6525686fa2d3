/*
 * Stand-in for Facebook Audience Network, an ad service that is not served: only what the
 * Audience Network loaders and FacebookHelper call. Ads fill and show as adnetworks.StandInAds
 * says; a shown rewarded video logs its impression and, when it ends, completes and closes; a
 * banner logs its impression when it is attached.
 */
package com.facebook.ads;

import android.content.Context;

import adnetworks.StandInAds;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /** Answers a placement's load on the main thread: filled, or an error. */
    static void load(final String placementId, final Ad ad, final AdListener listener, final Runnable filled) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onError(ad, new AdError(2000, "not initialized"));
                } else if (StandInAds.isNoFill(placementId)) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    filled.run();
                    listener.onAdLoaded(ad);
                }
            }
        }, StandInAds.FILL_DELAY_MS);
    }
}
