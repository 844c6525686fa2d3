/*
 * Stand-in for Facebook Audience Network, an ad service that is not served: only what the
 * Audience Network loaders and FacebookHelper call. Ads fill and show as adnetworks.StandInAds
 * says; a shown rewarded video logs its impression and, when it ends, completes and closes; a
 * banner logs its impression when it is attached.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
