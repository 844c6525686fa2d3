package com.talnero.ads.sharemob.data;

import com.talnero.ads.ad.AdAppUtils;

import org.json.JSONObject;

import java.util.List;

/** An ad's landing page: its id and the urls it loads. */
public class AdLandingInfo {
    public final String id;
    private final List<String> urls;

    AdLandingInfo(JSONObject json) {
        id = json.optString("id");
        urls = AdItem.strings(json.optJSONArray("urls"));
    }

    public List<String> getUrls() {
        return urls;
    }

    /** Whether each of its urls is in the image cache. */
    public boolean isCached() {
        for (String url : urls) {
            if (!AdAppUtils.isUrlCached(url)) {
                return false;
            }
        }
        return !urls.isEmpty();
    }
}
