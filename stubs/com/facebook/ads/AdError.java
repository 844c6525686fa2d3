/*
 * Stand-in for Facebook Audience Network, an ad service that is not served: only what the
 * Audience Network loaders and FacebookHelper call. Ads fill and show as adnetworks.StandInAds
 * says; a shown rewarded video logs its impression and, when it ends, completes and closes; a
 * banner logs its impression when it is attached.
 */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
