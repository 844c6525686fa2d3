/*
 * Stand-in for the MoPub SDK, an ad service that is not served (and whose SDK needs its own ad
 * servers): only what the MoPub loader and MopubHelper call. Rewarded videos fill and show as
 * adnetworks.StandInAds says; a shown video starts and, when it ends, completes with a reward and
 * closes.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {
    private static String adUnitId;

    private MoPub() {
    }

    /** Starts the SDK with an ad unit of the app; the listener hears of it on the main thread. */
    public static void initializeSdk(Context context, String unitId, final SdkInitializationListener listener) {
        adUnitId = unitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }

    public static boolean isSdkInitialized() {
        return adUnitId != null;
    }
}
