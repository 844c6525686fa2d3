package com.talnero.ads.loader.helper;

import android.content.Context;

import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the AdColony zone ids found in the ad config, as a JSON array under "zone_ids" in the
 * "adcolony" prefs.
 */
public final class AdColonyHelper {
    private static final String TAG = "AD.AdColonyHelper";

    private AdColonyHelper() {
    }

    /**
     * Zone ids are the pos_ids of the layer_config entries whose ad_type contains "adcolony".
     * layer_config may be a JSON array or a string holding one; when it can't be read, the kept
     * ids are left as they were.
     */
    public static void saveAllAdColonyIds(Context context, JSONObject adConfig) {
        try {
            JSONArray layers = new JSONArray(adConfig.optString("layer_config"));
            JSONArray zoneIds = new JSONArray();
            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.getJSONObject(i);
                if (layer.optString("ad_type").contains("adcolony")) {
                    zoneIds.put(layer.optString("pos_id"));
                }
            }
            new PrefStore(context, "adcolony").putString("zone_ids", zoneIds.toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "#saveAllAdColonyIds e = " + e);
        }
    }
}
