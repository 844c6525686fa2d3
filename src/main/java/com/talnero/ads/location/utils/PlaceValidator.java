package com.talnero.ads.location.utils;

import android.location.Location;

/**
 * Which locations are worth using.
 */
public final class PlaceValidator {
    /** How old a kept location may be and still be used. */
    private static final long CACHE_TIME = 30 * 60 * 1000L;

    private PlaceValidator() {
    }

    /** A real position: not missing, in range, and not the 0,0 of an unset fix. */
    public static boolean isValid(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && !(lat == 0 && lon == 0);
    }

    public static boolean isCacheValid(Location location) {
        return isValid(location) && Math.abs(System.currentTimeMillis() - location.getTime()) < CACHE_TIME;
    }
}
