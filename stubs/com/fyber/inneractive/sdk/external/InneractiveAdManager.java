/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. A spot fills on the main thread after FILL_DELAY_MS unless its spot id is listed in the
 * system property NO_FILL_PROPERTY; a shown ad reports its impression at once and, after
 * SHOW_MILLIS, (rewarded) its completion and its dismissal.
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
