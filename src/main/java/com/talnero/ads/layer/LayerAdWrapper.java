package com.talnero.ads.layer;

import com.talnero.ads.config.AdWrapper;

/**
 * A source's wrapper as a layer hands it out: it belongs to the layer's unit, keeps for the time
 * the config gives the source, and names the loader prefix and the source that filled it.
 */
public class LayerAdWrapper extends AdWrapper {
    private final AdInfo layer;
    private final String prefix;

    public LayerAdWrapper(AdInfo layer, AdWrapper source, String prefix, long ttlMillis) {
        super(source.getRequest(), ttlMillis, source.getAd(), source.getKey());
        this.layer = layer;
        this.prefix = prefix;
    }

    public AdInfo getLayer() {
        return layer;
    }

    @Override
    public String getUnitId() {
        String unitId = super.getUnitId();
        return unitId != null ? unitId : layer.unitId;
    }

    /** The prefix of the loader that filled it. */
    public String getPrefix() {
        return prefix;
    }

    /** The source of the layer config that filled it, e.g. "fyberitl". */
    public String getLayerSourceName() {
        return getSourceName();
    }
}
