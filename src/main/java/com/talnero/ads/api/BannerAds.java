package com.talnero.ads.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.talnero.common.settings.Logger2;

/**
 * The game's banners. With no ad network joined yet there is no banner to show.
 */
public final class BannerAds {
    private static final String TAG = "AD.Banner";

    private BannerAds() {
    }

    public static void show(String unitId, int gravity) {
        Logger2.debug(TAG, "no banner for " + unitId);
    }

    public static void show(String unitId, Activity activity, int gravity) {
        Logger2.debug(TAG, "no banner for " + unitId);
    }

    public static void show(String unitId, ViewGroup container) {
        Logger2.debug(TAG, "no banner for " + unitId);
    }

    public static void remove(String unitId) {
    }

    public static void clear() {
    }
}
