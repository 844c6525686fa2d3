package com.talnero.ads.layer;

import com.talnero.ads.config.AdRequest;

/**
 * A request for an ad of a layer: the game's unit id, the layer id (group id), the ad type ("itl",
 * "rwd") and string extras that the stats read.
 */
public class AdInfo extends AdRequest {
    public String groupId;
    private String adType;
    private boolean loadStateReset;

    public AdInfo(String position, String adId) {
        super(position, adId);
    }

    public String getExtra(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public void setExtra(String key, String value) {
        put(key, value);
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /** The layer's sources are all asked again, whatever their earlier no-fills. */
    public void resetLoadState() {
        loadStateReset = true;
    }

    public boolean isLoadStateReset() {
        return loadStateReset;
    }

    @Override
    public String toString() {
        return "AdInfo[" + groupId + ", " + adType + "]";
    }
}
