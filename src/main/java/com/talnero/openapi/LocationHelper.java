package com.talnero.openapi;

import android.util.Pair;

import org.json.JSONObject;

/**
 * Where the device is, as the host hands it in; an empty geo object until then.
 */
public final class LocationHelper {
    private static ILocation location;

    public interface ILocation {
        JSONObject createGeoInfo();

        Pair<String, String> getLocation();

        String getBaseStations();
    }

    private LocationHelper() {
    }

    public static void init(ILocation l) {
        location = l;
    }

    public static JSONObject createGeoInfo() {
        return location == null ? new JSONObject() : location.createGeoInfo();
    }
}
