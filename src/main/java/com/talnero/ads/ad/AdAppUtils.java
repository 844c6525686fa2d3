package com.talnero.ads.ad;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.common.util.Registry;

/** What an ad's url leads to. */
public final class AdAppUtils {
    private AdAppUtils() {
    }

    /** A Google Play page: market:// or play.google.com. */
    public static boolean isGooglePlayUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }

    /** A link into an app: any scheme but http(s). */
    public static boolean isDeepLink(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme != null && !scheme.equals("http") && !scheme.equals("https");
    }

    /** A url that needs no resolving: a store page or a deep link. */
    public static boolean isFinalUrl(String url) {
        return isGooglePlayUrl(url) || isDeepLink(url);
    }

    /** A web url, whose redirects may end at a store page or a deep link. */
    public static boolean needsResolve(String url) {
        return !TextUtils.isEmpty(url) && !isFinalUrl(url);
    }

    /** Whether the config lets app ads download their app themselves. */
    public static boolean canDownloadDirectly() {
        return AdConfigStore.getBoolean(Registry.getContext(), "sharemob_direct_download", true);
    }

    /** Whether the image cache (Glide's) holds the url; asks on a background thread only. */
    public static boolean isUrlCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            return Glide.with(Registry.getContext()).downloadOnly().load(url)
                    .apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the ad's media is cached: its video in the player's cache, else its image. */
    public static boolean isAdCached(AdItem ad) {
        AdItem.CreativeData creative = ad.getCreativeData();
        return creative.isVideo() ? PlayerManager.getInstance().isCached(creative.getVideoUrl()) : isUrlCached(creative.getImageUrl());
    }

    /**
     * Caches the ad's media ahead of its show through AdPreloader: its images and its video, with
     * the ad downloader when AppEnvironment turns it on, else in Glide's and the player's caches.
     */
    public static void cacheResource(AdItem ad) {
        AdPreloader.preloadResources(ad);
        AdPreloader.preloadAdContent(ad, ad.getAdId());
    }
}
