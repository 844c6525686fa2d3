package com.talnero.ads;

import android.net.Uri;

import com.talnero.ads.ad.FeedIdUtils;

/**
 * The extra that an ad id carries after "##": "ad:layer_X##%7B...%7D" gives its URL-decoded text.
 */
public final class ExtraUtils {
    private ExtraUtils() {
    }

    /** "" when the id has no extra. */
    public static String decode(String adId) {
        String extra = FeedIdUtils.getHashSection(adId);
        return extra == null ? "" : Uri.decode(extra);
    }
}
