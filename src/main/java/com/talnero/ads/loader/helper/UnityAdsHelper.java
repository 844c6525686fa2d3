package com.talnero.ads.loader.helper;

import android.content.Context;

import com.talnero.ads.cloud.CloudConfig;
import com.talnero.common.settings.Logger2;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

/**
 * Starts Unity Ads once, with the game id that the "ad" portal's omc_app_key gives "unityads",
 * and loads banners for the listener.
 */
public final class UnityAdsHelper {
    private UnityAdsHelper() {
    }

    public static synchronized void addBannerAdsListener(Context context, String placementId, IUnityBannerListener listener) {
        if (!UnityAds.isInitialized()) {
            String gameId = CloudConfig.getAppKey("unityads");
            Logger2.info("AD.Helper.UnityAds", "initialize game id " + gameId);
            UnityAds.initialize(context, gameId);
        }
        UnityBanners.setBannerListener(listener);
        UnityBanners.loadBanner(context, placementId);
    }
}
