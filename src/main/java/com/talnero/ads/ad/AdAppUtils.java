package com.talnero.ads.ad;

import android.net.Uri;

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
}
