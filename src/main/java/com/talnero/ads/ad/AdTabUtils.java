/*
 * Reads tab-related values out of ad identifiers and extras.
 */
package com.talnero.ads.ad;

import android.text.TextUtils;

import com.talnero.ads.ExtraUtils;
import com.talnero.ads.layer.LayerInfo;

import org.json.JSONObject;

public class AdTabUtils {


    /**
     * Returns null for an empty id, or for one with no "layer" value. Otherwise the LayerInfo
     * keeps the original id and gets the feed id "feed_layer_" plus the value.
     */
    public static LayerInfo parseLayerInfo(String layerId) {
        if (TextUtils.isEmpty(layerId))
            return null;
        String layerValue = FeedIdUtils.getParamValue(layerId, "layer");
        if (TextUtils.isEmpty(layerValue))
            return null;
        return new LayerInfo("layer", FeedIdUtils.buildFeedId(layerValue, "layer"), layerValue, 10, layerId);
    }

    public static String getSubTabName(String extra) {
        String subName = "";
        extra = ExtraUtils.decode(extra);
        try {
            JSONObject extraObject = new JSONObject(extra);
            // optString yields "" when the key is absent, and JSON that fails to parse also leaves
            // "".
            subName = extraObject.optString("sub_tab_name");
        } catch (Exception e) {
        }
        return subName;
    }
}
