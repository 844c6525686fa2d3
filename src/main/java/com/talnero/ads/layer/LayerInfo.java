package com.talnero.ads.layer;

import com.talnero.ads.config.AdRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad layer. Built from a unit id (AdTabUtils), it is the request for the layer; built from the
 * layer's config JSON, it also lists the layer's sources in the order they are asked:
 * {"pos_id": "...", "ad_type": "itl", "sources": [{"prefix": "fyberitl", "placement_id": "..."}]}.
 */
public class LayerInfo extends AdInfo {
    private final String layerId;
    public String salesPosId;
    private final JSONArray sources;

    public LayerInfo(JSONObject json, String layerId) {
        super("layer", layerId);
        this.layerId = layerId;
        this.groupId = layerId;
        this.unitId = json.optString("pos_id");
        this.salesPosId = json.optString("pos_id");
        this.sources = json.optJSONArray("sources");
        setAdType(json.optString("ad_type"));
    }

    /**
     * For a JSON without a pos_id, which then names its layer under "layer_id".
     */
    public LayerInfo(JSONObject json) {
        this(json, json.optString("layer_id"));
    }

    /** The layer of a game's unit: value is the unit id, layerId "ad:layer_" and the unit id. */
    public LayerInfo(String type, String feedId, String value, int priority, String layerId) {
        super(type, feedId);
        this.layerId = layerId;
        this.groupId = layerId;
        this.unitId = value;
        this.sources = null;
    }

    /** A fresh request for each source of the layer, in order. */
    public List<AdRequest> newSourceRequests() {
        List<AdRequest> requests = new ArrayList<>();
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null) {
                AdRequest request = new AdRequest(source.optString("prefix"), source.optString("placement_id"));
                request.layerSid = layerId;
                request.put("ad_type", getAdType());
                requests.add(request);
            }
        }
        return requests;
    }

    public String getStatsInfo() {
        return "layer_id=" + layerId + ",pos_id=" + salesPosId;
    }
}
