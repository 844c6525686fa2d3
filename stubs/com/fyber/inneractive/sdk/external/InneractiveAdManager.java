/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. Spots fill and show as adnetworks.StandInAds says; a shown ad reports its impression at
 * once and, when it ends, (rewarded) its completion and its dismissal. A banner view reports its
 * impression when it is attached.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public final class InneractiveAdManager {
    private static String appId;
    private static boolean gdprConsent;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String id) {
        appId = id;
    }

    public static boolean wasInitialized() {
        return appId != null;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }
}
