package com.talnero.ads.api;

/**
 * A loaded ad handed to the game, to be shown later through the same ad API.
 */
public class AdWrapper {
    private final String unitId;

    public AdWrapper(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
