package com.talnero.ads.location;

import android.location.Location;

import com.talnero.location.GeoLocator;

/**
 * One location fetch that may be answered from the location delivered before: tryCache decides,
 * returning true when a fresh location must be fetched.
 */
abstract class LocationTask {
    private Location delivered;
    private Long expiry;

    protected abstract void onStart();

    protected abstract void onResult(Location location);

    protected abstract boolean tryCache(Location cached);

    protected void deliverLocation(Location location) {
        delivered = location;
    }

    /** How old, in ms, a fresh location may be; null for any age. */
    public void setExpiry(Long expiry) {
        this.expiry = expiry;
    }

    /** Fetches on the calling thread; null when no location is known. */
    public Location getLocation() {
        onStart();
        if (!tryCache(delivered)) {
            return delivered;
        }
        Location fresh = GeoLocator.getInstance().getLastKnownLocation(true);
        if (fresh != null && expiry != null && System.currentTimeMillis() - fresh.getTime() > expiry) {
            fresh = null;
        }
        deliverLocation(fresh);
        onResult(fresh);
        return fresh;
    }
}
