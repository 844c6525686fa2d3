package com.talnero.ads.sharemob.download;

import android.text.TextUtils;

import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.player.PlayerMetadata;
import com.talnero.ads.sharemob.AdshonorPlacement;
import com.talnero.ads.sharemob.data.AdItem;

/** A house ad's media through the ad player's cache, and its name for the pages it leads to. */
public final class AdHelper {
    private AdHelper() {
    }

    /** One key per placement, ad and creative. */
    public static String getAdKey(AdshonorPlacement placement) {
        AdItem ad = placement.getAdshonorData();
        return placement.getPlacementId() + "_" + ad.getAdId() + "_" + ad.getCreativeId();
    }

    /** The url of the ad's media that is cached ahead: its video; "" for an ad without one. */
    public static String getCacheUrl(AdItem ad) {
        return ad.getCreativeData().isVideo() ? ad.getCreativeData().getVideoUrl() : "";
    }

    /** Caches the ad's video in the player's cache (blocking) and tells the metadata how it went. */
    public static void preloadVideo(AdItem ad, PlayerMetadata metadata) {
        String url = getCacheUrl(ad);
        if (TextUtils.isEmpty(url)) {
            metadata.onLoadFailed();
            return;
        }
        PlayerManager.getInstance().getPlayer().startLoad(url, metadata);
    }

    /** Caches the ad's video in the player's cache (blocking). */
    public static void startDownload(AdItem ad, String onlyId) {
        String url = getCacheUrl(ad);
        if (!TextUtils.isEmpty(url)) {
            PlayerManager.getInstance().getPlayer().startLoad(url, null);
        }
    }
}
