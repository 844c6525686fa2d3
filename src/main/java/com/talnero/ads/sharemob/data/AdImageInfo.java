package com.talnero.ads.sharemob.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** An ad's images: the one it shows (primary), and its icon and poster (secondary). */
public class AdImageInfo {
    private final List<String> primary = new ArrayList<>();
    private final List<String> secondary = new ArrayList<>();

    AdImageInfo(AdItem.CreativeData creative) {
        add(primary, creative.getImageUrl());
        add(secondary, creative.getIconUrl());
        add(secondary, creative.getPosterUrl());
    }

    private static void add(List<String> urls, String url) {
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
    }

    public List<String> getPrimaryUrls() {
        return primary;
    }

    public List<String> getSecondaryUrls() {
        return secondary;
    }
}
