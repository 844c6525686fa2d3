package com.talnero.ads.sharemob.offline;

import android.content.Context;

import com.talnero.ads.launcher.AdLaunchHandler;
import com.talnero.ads.sharemob.NativeAd2;

/** Opens an ad's landing page offline: from the SDK web page's cache. */
public final class OfflineAdHandler {
    private OfflineAdHandler() {
    }

    public static void open(Context context, NativeAd2 ad) {
        AdLaunchHandler.openOfflinePage(ad.getAdshonorData().getLandingUrl());
    }
}
