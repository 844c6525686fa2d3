/*
 * Stand-in for the Unity Ads SDK, an ad service that is not served: only what the Unity Ads
 * banner loader and UnityAdsHelper call. Banners fill as adnetworks.StandInAds says and report
 * their show when they are attached.
 */
package com.unity3d.services.banners;

import android.content.Context;

import adnetworks.BannerView;
import adnetworks.StandInAds;

import com.unity3d.ads.UnityAds;

public final class UnityBanners {
    private static IUnityBannerListener listener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(final Context context, final String placementId) {
        final IUnityBannerListener target = listener;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (!UnityAds.isInitialized()) {
                    target.onUnityBannerError("not initialized");
                } else if (StandInAds.isNoFill(placementId)) {
                    target.onUnityBannerError("no fill for " + placementId);
                } else {
                    target.onUnityBannerLoaded(placementId, new BannerView(context, "Unity Ads", new Runnable() {
                        @Override
                        public void run() {
                            target.onUnityBannerShow(placementId);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            target.onUnityBannerClick(placementId);
                        }
                    }));
                }
            }
        }, StandInAds.FILL_DELAY_MS);
    }
}
