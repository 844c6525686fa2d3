package com.talnero.ads.ad;

import android.text.TextUtils;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.common.settings.Logger2;

import java.util.Iterator;
import java.util.List;

public final class AdItemUtils {
    private AdItemUtils() {
    }

    /**
     * Drops the ads that can't be shown: without an ad id, or without the media their creative
     * type shows (a video, or an image). A null list is left alone.
     */
    public static void validate(List<AdItem> items) {
        if (items == null) {
            return;
        }
        for (Iterator<AdItem> it = items.iterator(); it.hasNext(); ) {
            AdItem item = it.next();
            AdItem.CreativeData creative = item.getCreativeData();
            String media = creative.isVideo() ? creative.getVideoUrl() : creative.getImageUrl();
            if (TextUtils.isEmpty(item.getAdId()) || TextUtils.isEmpty(media)) {
                Logger2.debug("AD.AdItemUtils", "drops ad " + item.getAdId() + ": nothing to show");
                it.remove();
            }
        }
    }
}
