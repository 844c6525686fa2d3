/*
 * Stand-in for the Unity Ads SDK, an ad service that is not served: only what the Unity Ads
 * banner loader and UnityAdsHelper call. Banners fill as adnetworks.StandInAds says and report
 * their show when they are attached.
 */
package com.unity3d.services.banners;

import android.view.View;

public interface IUnityBannerListener {
    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerUnloaded(String placementId);

    void onUnityBannerShow(String placementId);

    void onUnityBannerClick(String placementId);

    void onUnityBannerHide(String placementId);

    void onUnityBannerError(String message);
}
