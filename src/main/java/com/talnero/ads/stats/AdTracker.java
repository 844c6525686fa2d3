package com.talnero.ads.stats;

import android.content.Context;

import com.talnero.ads.config.AdWrapper;

import java.util.HashMap;

/**
 * The shows and clicks of ads, handed to the host's stats listener with the ad's unit, source and
 * placement.
 */
public final class AdTracker {
    private AdTracker() {
    }

    public static void trackShow(Context context, AdWrapper adWrapper, HashMap<String, String> extras) {
        AdStats.send(context, "AD_Show", params(adWrapper, extras));
    }

    public static void trackClick(Context context, AdWrapper adWrapper, String portal, HashMap<String, String> extras) {
        HashMap<String, String> params = params(adWrapper, extras);
        params.put("portal", portal);
        AdStats.send(context, "AD_Click", params);
    }

    private static HashMap<String, String> params(AdWrapper adWrapper, HashMap<String, String> extras) {
        HashMap<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("unit_id", adWrapper.getUnitId());
        params.put("source", adWrapper.getSourceName());
        params.put("placement", adWrapper.getRequest().placementId);
        return params;
    }
}
