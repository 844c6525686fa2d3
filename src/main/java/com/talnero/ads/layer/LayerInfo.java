package com.talnero.ads.layer;

import org.json.JSONObject;

/**
 * One ad layer as built from its config JSON: the layer id and the sales pos id.
 */
public class LayerInfo {
    private final String layerId;
    public String salesPosId;

    public LayerInfo(JSONObject json, String layerId) {
        this.layerId = layerId;
        this.salesPosId = json.optString("pos_id");
    }

    /**
     * For a JSON without a pos_id, which then names its layer under "layer_id".
     */
    public LayerInfo(JSONObject json) {
        this(json, json.optString("layer_id"));
    }

    public String getStatsInfo() {
        return "layer_id=" + layerId + ",pos_id=" + salesPosId;
    }
}
