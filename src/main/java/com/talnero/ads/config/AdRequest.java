package com.talnero.ads.config;

/**
 * A request for an ad of one layer.
 */
public class AdRequest {
    private final String layerId;

    public AdRequest(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }
}
