package com.talnero.analytics;

import android.net.ConnectivityManager;

import com.talnero.net.NetworkUtils;

/**
 * The words stats events use for a network and for a value's bucket.
 */
public final class NetworkNames {
    private NetworkNames() {
    }

    /** For a NetworkUtils.getNetworkType value. */
    public static String getName(int networkType) {
        switch (networkType) {
            case NetworkUtils.TYPE_NONE:
                return "OFFLINE";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    /**
     * The bucket of value among ascending bounds: "<b0" below the first, "bi-bi+1" between two,
     * ">bn" past the last, e.g. 2.5 in {1, 2, 3} gives "2-3".
     */
    public static String formatRange(float value, float[] bounds) {
        if (value < bounds[0]) {
            return "<" + number(bounds[0]);
        }
        for (int i = 1; i < bounds.length; i++) {
            if (value < bounds[i]) {
                return number(bounds[i - 1]) + "-" + number(bounds[i]);
            }
        }
        return ">" + number(bounds[bounds.length - 1]);
    }

    private static String number(float f) {
        return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
    }
}
