package com.talnero.ads.sharemob.action;

import com.talnero.ads.apkwatch.ApkDirObserver;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.l.manifest.AppInstallChecker;
import com.talnero.ads.sharemob.AdshonorPlacement;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.views.JSSMAdView;
import com.talnero.common.util.Registry;

/** What the click actions hand on: the download of an ad's app, its watched apk, its click type. */
public final class ActionResults {
    /** Whether an app ad opens the store (null or true) or downloads its app itself (false). */
    public static Boolean marketEnabled;

    private ActionResults() {
    }

    /** The download of the placement's app, from the ad's download url, with the store url beside it. */
    public static DownloadRequest createDownloadInfo(AdshonorPlacement placement, String clickSource, String url) {
        AdItem ad = placement.getAdshonorData();
        return new DownloadRequest.Builder()
                .appInfo(ad.getPackageName(), "", 0, ad.getCreativeData().getTitle(), 0L)
                .urls(ad.getAppDownloadUrl(), url, new String[]{""})
                .showNotification(true)
                .portal(clickSource)
                .build();
    }

    public static ApkDirObserver.ApkInfo createApkInfo(NativeAd2 ad, String clickSource) {
        return apkInfo(ad, clickSource);
    }

    public static ApkDirObserver.ApkInfo createWebApkInfo(JSSMAdView ad, String clickSource) {
        return apkInfo(ad, clickSource);
    }

    private static ApkDirObserver.ApkInfo apkInfo(AdshonorPlacement placement, String clickSource) {
        AdItem ad = placement.getAdshonorData();
        ApkDirObserver.ApkInfo info = new ApkDirObserver.ApkInfo();
        info.packageName = ad.getPackageName();
        info.downloadUrl = ad.getWebInfo().getDownloadUrl();
        info.gpUrl = ad.getLandingUrl();
        info.actionType = ad.getActionType();
        info.appName = ad.getCreativeData().getTitle();
        info.placementId = placement.getPlacementId();
        info.portal = clickSource;
        info.trackUrls = ad.getClickTrackUrls().toArray(new String[0]);
        return info;
    }

    /** Direct (alternate) actions are for ads whose app is already installed. */
    public static boolean isDirectEnabled(NativeAd2 ad) {
        String packageName = ad.getAdshonorData().getPackageName();
        return !packageName.isEmpty() && AppInstallChecker.isInstalled(Registry.getContext(), packageName);
    }

    /** The reported click type: the clicked item's own type when it has one, else the action's. */
    public static int toClickType(int actionType, int adPosition, int itemClickType) {
        return itemClickType >= 0 ? itemClickType : actionType;
    }

    public static int resolveResultType(int actionType, int adActionType, int itemClickType) {
        return toClickType(actionType, adActionType, itemClickType);
    }
}
