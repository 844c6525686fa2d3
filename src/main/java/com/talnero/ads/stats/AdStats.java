package com.talnero.ads.stats;

import android.content.Context;

import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.layer.AdInfo;
import com.talnero.ads.sdk.AdConfiguration;
import com.talnero.ads.sdk.AdSdk;
import com.talnero.common.util.Registry;

import java.util.HashMap;

/**
 * The ad SDK's load and cache-check events, handed to the stats listener the host gave at init.
 */
public final class AdStats {
    private AdStats() {
    }

    public static void send(Context context, String eventId, HashMap<String, String> params) {
        AdConfiguration configuration = AdSdk.getConfiguration();
        if (configuration != null && configuration.getStatsListener() != null) {
            configuration.getStatsListener().onEvent(context, eventId, params);
        }
    }

    /** A source's or a layer's load: how many ads it filled, or its error. */
    public static void recordLoadResult(AdRequest request, String sdkName, int count, AdError2 error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk", sdkName);
        params.put("source", request.position);
        params.put("placement", request.placementId);
        params.put("result", error == null ? "loaded" : "failed");
        params.put("count", String.valueOf(count));
        params.put("duration", String.valueOf(System.currentTimeMillis() - request.getLong("load_start", 0L)));
        if (error != null) {
            params.put("error", error.getCode() + " " + error.getMessage());
        }
        send(Registry.getContext(), "AD_LoadResult", params);
    }

    /** A check whether a layer has an ad to show, with the ad it found. */
    public static void recordStats(AdInfo adInfo, AdWrapper adWrapper, String layerId, boolean hasCache, int adType,
                                   String result, String tab, String subTab) {
        HashMap<String, String> params = layerParams(layerId, hasCache, adType, result, tab, subTab);
        if (adInfo != null) {
            params.put("load_portal", adInfo.getExtra("load_portal"));
        }
        if (adWrapper != null) {
            params.put("source", adWrapper.getSourceName());
        }
        send(Registry.getContext(), "AD_CacheCheck", params);
    }

    public static void recordLayerStats(String layerId, boolean hasCache, int adType, String result, String tab, String subTab) {
        send(Registry.getContext(), "AD_CacheCheck", layerParams(layerId, hasCache, adType, result, tab, subTab));
    }

    private static HashMap<String, String> layerParams(String layerId, boolean hasCache, int adType, String result,
                                                       String tab, String subTab) {
        HashMap<String, String> params = new HashMap<>();
        params.put("layer_id", layerId);
        params.put("has_cache", String.valueOf(hasCache));
        params.put("ad_type", String.valueOf(adType));
        params.put("result", result);
        params.put("tab", tab);
        params.put("sub_tab", subTab);
        return params;
    }
}
