/*
 * Stand-in for the Unity Ads SDK, an ad service that is not served: only what the Unity Ads
 * banner loader and UnityAdsHelper call. Banners fill as adnetworks.StandInAds says and report
 * their show when they are attached.
 */
package com.unity3d.ads;

import android.content.Context;

public final class UnityAds {
    private static String gameId;

    private UnityAds() {
    }

    public static void initialize(Context context, String id) {
        gameId = id;
    }

    public static boolean isInitialized() {
        return gameId != null;
    }
}
