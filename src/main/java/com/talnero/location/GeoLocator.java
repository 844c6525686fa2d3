package com.talnero.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import com.talnero.ads.location.bean.Place;
import com.talnero.ads.location.utils.LocationCache;
import com.talnero.common.util.Registry;
import com.talnero.location.util.LocationUtils;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is from the locations Android already knows (it needs a location
 * permission) and keeps the place it found.
 */
public final class GeoLocator {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int GEOHASH_LENGTH = 7;
    private static final GeoLocator INSTANCE = new GeoLocator();

    private GeoLocator() {
    }

    public static GeoLocator getInstance() {
        return INSTANCE;
    }

    /** The newest known location, from GPS as well when precise; null without one. */
    public Location getLastKnownLocation(boolean precise) {
        try {
            LocationManager lm = (LocationManager) Registry.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : lm.getProviders(true)) {
                if (!precise && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
            return newest;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** (latitude, longitude) as text, or null when no location is known. */
    public Pair<String, String> getLocation() {
        Location l = getLastKnownLocation(true);
        return l == null ? null : Pair.create(String.valueOf(l.getLatitude()), String.valueOf(l.getLongitude()));
    }

    /** The place kept by the last locate, else one that knows only the country. */
    public Place getLastPlace() {
        Place kept = LocationCache.getPlace();
        return kept != null ? kept : new Place(LocationUtils.getCountryCode(Registry.getContext()), null, null);
    }

    public String getCity() {
        return getLastPlace().getCity();
    }

    /** Finds the place now and keeps it. Without a location it knows only the country. */
    public Place locate(Context context, boolean precise) {
        Location l = getLastKnownLocation(precise);
        String city = null;
        String geohash = null;
        if (l != null) {
            geohash = geohash(l.getLatitude(), l.getLongitude());
            city = cityOf(context, l);
        }
        Place place = new Place(LocationUtils.getCountryCode(context), city, geohash);
        LocationCache.setPlace(place);
        return place;
    }

    private static String cityOf(Context context, Location l) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> found = new Geocoder(context, Locale.US).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getLocality();
        } catch (Exception e) {
            return null;
        }
    }

    /** The standard geohash: latitude and longitude halved in turn, five bits a letter. */
    static String geohash(double lat, double lon) {
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < GEOHASH_LENGTH) {
            double[] range = even ? lonRange : latRange;
            double value = even ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
