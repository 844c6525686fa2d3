package com.talnero.ads.ad;

import android.net.Uri;
import android.text.TextUtils;

import com.talnero.ads.player.PlayerManager;
import com.talnero.ads.sharemob.data.AdItem;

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

    /** Caches the ad's media ahead of its show: its images (Glide) and its video (the player's cache). */
    public static void cacheResource(AdItem ad) {
        AdItem.CreativeData creative = ad.getCreativeData();
        for (String url : new String[]{creative.getImageUrl(), creative.getIconUrl(), creative.getPosterUrl()}) {
            AdImagePreloader.downloadImage(url);
        }
        if (creative.isVideo() && !TextUtils.isEmpty(creative.getVideoUrl())) {
            PlayerManager.getInstance().getPlayer().startLoad(creative.getVideoUrl(), null);
        }
    }
}
