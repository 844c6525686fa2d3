package com.talnero.ads.sharemob.download;

import com.talnero.ads.sharemob.adshonor.AdvanceCacheManager;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.data.AdvanceSource;
import com.talnero.ads.stats.AdStats;
import com.talnero.common.util.Registry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Keeps the ads an advance request got, and reports how the request went. */
public final class AdshonorReporter {
    private AdshonorReporter() {
    }

    /** The ids of the answer's ads, each kept for its source. */
    public static List<String> parseAdIds(JSONObject result, AdvanceSource source, String requestId) {
        List<String> ids = new ArrayList<>();
        JSONArray ads = result.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null) {
                AdItem item = new AdItem(ad);
                AdvanceCacheManager.getInstance().saveAd(item, source, requestId);
                ids.add(item.getAdId());
            }
        }
        return ids;
    }

    public static void reportResult(String requestId, JSONObject result, String requestAdIds, long loadMillis, int loadType, String tag) {
        HashMap<String, String> params = params(requestAdIds, loadMillis, loadType, tag);
        params.put("rid", requestId);
        JSONArray ads = result.optJSONArray("ads");
        params.put("count", String.valueOf(ads == null ? 0 : ads.length()));
        AdStats.send(Registry.getContext(), "AD_AdvanceResult", params);
    }

    public static void reportFailure(int code, String message, String requestAdIds, long loadMillis, int loadType, String tag) {
        HashMap<String, String> params = params(requestAdIds, loadMillis, loadType, tag);
        params.put("error", code + " " + message);
        AdStats.send(Registry.getContext(), "AD_AdvanceFailure", params);
    }

    private static HashMap<String, String> params(String requestAdIds, long loadMillis, int loadType, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_ids", requestAdIds);
        params.put("duration", String.valueOf(loadMillis));
        params.put("load_type", String.valueOf(loadType));
        params.put("tag", tag);
        return params;
    }
}
