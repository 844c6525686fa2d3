package com.talnero.ads.location.utils;

import com.talnero.ads.location.bean.Place;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

/**
 * The last place found, and when the ads last refreshed it.
 */
public final class LocationCache {
    private static final String PREFS_NAME = "ad_location";

    private LocationCache() {
    }

    private static PrefStore store() {
        return new PrefStore(Registry.getContext(), PREFS_NAME);
    }

    /** Null before any place was kept. */
    public static Place getPlace() {
        PrefStore store = store();
        String country = store.getString("country");
        String geohash = store.getString("geohash");
        if (country == null && geohash == null) {
            return null;
        }
        return new Place(country, store.getString("city"), geohash);
    }

    public static void setPlace(Place place) {
        PrefStore store = store();
        store.putString("country", place.getCountry(), false);
        store.putString("city", place.getCity(), false);
        store.putString("geohash", place.getGeohash(), false);
        store.apply();
    }

    public static long getLastUpdate() {
        return store().getLong("last_update", 0);
    }

    public static void setLastUpdate(long time) {
        store().putLong("last_update", time);
    }
}
