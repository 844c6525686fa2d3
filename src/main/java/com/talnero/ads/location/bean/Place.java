package com.talnero.ads.location.bean;

import android.text.TextUtils;

/**
 * Where the device is: its country, city and geohash; any of them may be unknown (null).
 */
public class Place {
    private final String country;
    private final String city;
    private final String geohash;

    public Place(String country, String city, String geohash) {
        this.country = country;
        this.city = city;
        this.geohash = geohash;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getGeohash() {
        return geohash;
    }

    public boolean hasCountry() {
        return !TextUtils.isEmpty(country);
    }

    /** Same country, city and geohash. */
    public boolean isSamePlace(Place other) {
        return other != null && TextUtils.equals(country, other.country) && TextUtils.equals(city, other.city)
                && TextUtils.equals(geohash, other.geohash);
    }

    public String toLogString() {
        return "Place[" + country + ", " + city + ", " + geohash + "]";
    }

    public static final class Factory {
        private Factory() {
        }

        /** A place known only by its geohash. */
        public static Place parse(String geohash) {
            return new Place(null, null, geohash);
        }
    }
}
