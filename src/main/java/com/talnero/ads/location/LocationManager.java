/*
 * Answers city, place and latitude/longitude queries from one shared instance. When a static
 * provider is set it is used; otherwise queries fall back to GeoLocator or a lazily created
 * fetcher. requestLocation checks the cached place and its last update time to decide whether a
 * new locate is needed. If so, and a network connection exists, it runs GeoLocator on a background
 * task, guarded by the updating flag. Places with a country go to listeners, and a result code is
 * reported. locateAndNotify does the same locate synchronously on the caller's thread.
 */
package com.talnero.ads.location;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.talnero.common.util.Registry;
import com.talnero.ads.common.AppSettings;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.location.bean.Place;
import com.talnero.ads.location.stats.LocationReporter;
import com.talnero.ads.location.utils.LocationCache;
import com.talnero.ads.location.utils.PlaceValidator;
import com.talnero.common.settings.Logger2;
import com.talnero.location.GeoLocator;
import com.talnero.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {
    /**
     * When set, the provider replaces GeoLocator and the fetcher for city, place and
     * coordinates.
     */
    private static volatile LocationProvider provider;
    /**
     * Created on first use by getFetcher, which getLatLng and setExpiry call; it is not created
     * under a lock.
     */
    private PlaceFetcher fetcher;
    /**
     * addListener skips a listener already present, so each one receives a given place once; the
     * list is iterated in the task callback and in locateAndNotify.
     */
    private List<LocationListener> listeners = new ArrayList<>();
    /**
     * Set just before the background task starts and cleared in its callback, so a requestLocation
     * call made while a locate is running returns early.
     */
    private volatile boolean updating = false;

    public static void setProvider(LocationProvider provider) {
        LocationManager.provider = provider;
    }

    public static LocationProvider getProvider() {
        return provider;
    }

    public interface LocationProvider {
        String getCity();

        Place getPlace();

        Pair<String, String> getLatLng();
    }

    public interface LocationListener {
        void onPlace(Place place);
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which builds INSTANCE
     * exactly once.
     */
    private static class SingletonHolder {
        private static final LocationManager INSTANCE = new LocationManager();
    }

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addListener(LocationListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    public String getCity() {
        if (provider != null) {
            return provider.getCity();
        }

        return GeoLocator.getInstance().getCity();
    }

    public Place getPlace() {
        if (provider != null) {
            return provider.getPlace();
        }

        return GeoLocator.getInstance().getLastPlace();
    }

    /**
     * The expiry is in milliseconds, and null means 12 hours; reasonCopy is only logged, and
     * direction is passed to GeoLocator.locate.
     */
    public void requestLocation(final Context context, Long expiry, final String reasonCopy,
                                final boolean direction) {
        Logger2.d("SZ.Location.Manager", "startHttpLocation============================" + reasonCopy);
        if (updating)
            return;

        final Place cached = LocationCache.getPlace();
        String reason = "";
        boolean isNeedUpate = false;

        // A missing cached place, or one without a country, forces a locate whatever the expiry.
        if (cached == null || !cached.hasCountry()) {
            reason = "need_county";
            isNeedUpate = true;
        }

        if (!isNeedUpate) {
            // Default expiry: 12 hours
            if (expiry == null)
                expiry = 43200000L;

            // Math.abs makes a clock moved behind the last update also count as elapsed; e.g. a
            // last update 13 hours ago gives 46800000 > 43200000, so a locate runs.
            isNeedUpate = Math.abs(System.currentTimeMillis() - LocationCache.getLastUpdate()) > expiry;
            Logger2.d("SZ.Location.Manager", "startHttpLocation, update need : " + isNeedUpate);
            reason = "need_update";
        }

        if (!isNeedUpate) {
            return;
        }

        Logger2.d("SZ.Location.Manager", "startHttpLocation....");

        final String reasonString = reason;
        Pair<Boolean, Boolean> pair = NetworkUtils.getConnectionState(Registry.getContext());
        // Either flag of the pair counts as connected; with neither, the method returns without
        // touching updating.
        final boolean isConnected = pair.first || pair.second ? true : false;

        if (isConnected) {
            // The check at the top of the method is outside the lock, so two callers could both
            // pass it; re-checking here lets only one of them start a task.
            synchronized (this) {
                if (updating)
                    return;
                updating = true;
            }

            TaskHelper.exec(new TaskHelper.CancellableTask() {

                Place place;

                @Override
                public void execute() throws Exception {
                    place = GeoLocator.getInstance().locate(context, direction);
                }

                @Override
                public void callback(Exception exception) {
                    // 0: failed, 1: success, 2: no country, 3: changed
                    int resultCode = 0;

                    try {
                        if (place != null) {
                            Logger2.d("SZ.Location.Manager", "startHttpLocation...success: " + place.toLogString());
                            // Stamped for any non-null place, even one without a country, which
                            // restarts the expiry window.
                            LocationCache.setLastUpdate(System.currentTimeMillis());
                            resultCode = 1;

                            if (place.hasCountry()) {
                                // Code 3 means no earlier place or a different one; listeners are
                                // notified for both 1 and 3.
                                if (cached == null || !place.isSamePlace(cached)) {
                                    resultCode = 3;
                                }

                                for (LocationListener listener : listeners) {
                                    Logger2.d("SZ.Location.Manager", "startHttpLocation...notify: " + place.toLogString());
                                    listener.onPlace(place);
                                }
                            } else {
                                resultCode = 2;
                            }
                        } else {
                            Logger2.d("SZ.Location.Manager", "startHttpLocation...failed");
                        }
                    } finally {
                        // Running this in finally means a listener that throws still gets reported
                        // and still clears updating; otherwise every later request would return
                        // early.
                        LocationReporter.report(resultCode, reasonString, exception != null ?
                                exception.getMessage() : null);
                        updating = false;
                    }
                }

            });
        }
    }

    /**
     * Returns true only when a place with a country was found and listeners were told; no network,
     * no country or an exception give false. Neither updating nor the cache timestamp is touched.
     */
    public boolean locateAndNotify(Context context) {
        Pair<Boolean, Boolean> connected = NetworkUtils.getConnectionState(Registry.getContext());

        if (connected == null || !connected.first && !connected.second) {
            return false;
        }

        try {
            // A null place throws at hasCountry, which the catch below turns into a false result.
            Place place = GeoLocator.getInstance().locate(context, AppSettings.get(Registry.getContext()));

            if (place.hasCountry()) {
                for (LocationListener listener : listeners) {
                    listener.onPlace(place);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Get Latitude & Longitude.
    public Pair<String, String> getLatLng() {
        if (provider != null) {
            return provider.getLatLng();
        }

        // Returns null when the fetcher's location fails PlaceValidator.
        Location location = getFetcher().getLocation();

        if (PlaceValidator.isValid(location)) {
            return Pair.create(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }

        return null;
    }

    /**
     * Only the fetcher's expiry changes; requestLocation takes its own expiry argument.
     */
    public void setExpiry(Long expiry) {
        getFetcher().setExpiry(expiry);
    }

    private PlaceFetcher getFetcher() {
        if (fetcher == null) {
            fetcher = new PlaceFetcher();
        }

        return fetcher;
    }

    /**
     * Its start and result hooks do nothing; it is used only for getLocation and the cache check.
     */
    private class PlaceFetcher extends LocationTask {

        @Override
        protected void onStart() {
        }

        @Override
        protected void onResult(Location location) {
        }

        // Returns false when a valid cached location was used.
        @Override
        protected boolean tryCache(Location cached) {
            // A valid cached location is delivered at once through deliverLocation.
            boolean isValid = PlaceValidator.isCacheValid(cached);

            if (isValid) {
                deliverLocation(cached);
            }

            return !isValid;
        }

    }

}
