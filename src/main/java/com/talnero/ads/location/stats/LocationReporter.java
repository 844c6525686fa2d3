package com.talnero.ads.location.stats;

import com.talnero.analytics.Stats;
import com.talnero.common.util.Registry;

import java.util.HashMap;

/**
 * Reports how a location request ended: 0 failed, 1 found, 2 found without a country, 3 found
 * a new place.
 */
public final class LocationReporter {
    private static final String EVENT = "AD_LocationResult";

    private LocationReporter() {
    }

    public static void report(int code, String reason, String errorMsg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(code));
        params.put("reason", reason);
        params.put("error", errorMsg);
        Stats.onEvent(Registry.getContext(), EVENT, params);
    }
}
