/*
 * Stand-in for Facebook Audience Network, an ad service that is not served: only what the
 * Audience Network loaders and FacebookHelper call. Ads fill and show as adnetworks.StandInAds
 * says; a shown rewarded video logs its impression and, when it ends, completes and closes; a
 * banner logs its impression when it is attached.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AudienceNetworkAds.load(placementId, this, listener, new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
