/*
 * Stand-in for the IMA SDK (interactive media ads), an ad service that is not served: only what
 * ImaAdView calls. A request with an http(s) ad tag loads an ad of AD_MILLIS; the ad reports
 * LOADED on init, and once started CONTENT_PAUSE_REQUESTED, STARTED, AD_BUFFERING and an
 * AD_PROGRESS every PROGRESS_MILLIS while it plays; pause and resume stop and restart it, and at
 * its end it reports CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. Any other tag is an error.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new AdsLoader();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
