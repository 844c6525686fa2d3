package com.talnero.ads.config;

import android.util.Pair;

import com.talnero.ads.stats.AdStats;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The base of every network loader. The mediation asks checkRequest (0 takes the request, else an
 * error code: 9003 not this loader's source, 9002 API too low, 9001 source disabled, 1001 already
 * loaded or no fill lately, 9019 network not ready), then load; the loader answers through
 * notifyLoaded or notifyError, and reports a shown ad's impression, clicks and extra events (2
 * interstitial closed, 3 rewarded closed, 4 reward earned) with the ad object, which
 * createTrackingKey turns into the key of its wrapper.
 */
public abstract class AdLoader {
    private static final Map<Object, Pair<AdWrapper, AdEventListener>> EVENT_LISTENERS = new ConcurrentHashMap<>();

    protected final AdLoaderConfig config;
    protected String sdkName;
    protected String prefix;
    private final Map<AdRequest, AdGroupLoadListener> listeners = new ConcurrentHashMap<>();
    private final Map<String, AdWrapper> loadedAds = new ConcurrentHashMap<>();
    private final Map<String, Long> noFillTimes = new ConcurrentHashMap<>();

    public AdLoader(AdLoaderConfig config) {
        this.config = config;
    }

    /** The events of a shown wrapper go to the listener, with that wrapper. */
    public static void setEventListener(AdWrapper adWrapper, AdEventListener listener) {
        EVENT_LISTENERS.put(adWrapper.getKey(), new Pair<>(adWrapper, listener));
    }

    public int checkRequest(AdRequest request) {
        return 0;
    }

    /** Starts a request that checkRequest took; its result goes to the listener. */
    public void load(AdRequest request, AdGroupLoadListener listener) {
        listeners.put(request, listener);
        request.putLong("load_start", System.currentTimeMillis());
        doStartLoad(request);
    }

    protected abstract void doStartLoad(AdRequest request);

    /**
     * The loader is busy with another request, or the placement holds an ad not shown yet, or had
     * no fill within the no-fill interval.
     */
    protected boolean isAlreadyLoaded(AdRequest request) {
        AdWrapper loaded = loadedAds.get(String.valueOf(request.adId));
        Long noFill = noFillTimes.get(String.valueOf(request.adId));
        return listeners.size() > (listeners.containsKey(request) ? 1 : 0)
                || (loaded != null && loaded.isReady())
                || (noFill != null && System.currentTimeMillis() - noFill < AdConfig.getNoFillInterval());
    }

    protected void notifyLoaded(AdRequest request, List<AdWrapper> adWrappers) {
        if (!adWrappers.isEmpty()) {
            loadedAds.put(String.valueOf(request.adId), adWrappers.get(0));
        }
        noFillTimes.remove(String.valueOf(request.adId));
        AdStats.recordLoadResult(request, sdkName, adWrappers.size(), null);
        AdGroupLoadListener listener = listeners.remove(request);
        if (listener != null) {
            listener.onAdLoaded(request.position, adWrappers);
        }
    }

    protected void notifyError(AdRequest request, AdError2 error) {
        noFillTimes.put(String.valueOf(request.adId), System.currentTimeMillis());
        AdStats.recordLoadResult(request, sdkName, 0, error);
        AdGroupLoadListener listener = listeners.remove(request);
        if (listener != null) {
            listener.onAdError(request.position, prefix, request.adId, error);
        }
    }

    protected Object createTrackingKey(Object ad) {
        return prefix + "@" + Integer.toHexString(System.identityHashCode(ad));
    }

    protected void trackImpression(Object ad) {
        Pair<AdWrapper, AdEventListener> target = EVENT_LISTENERS.get(createTrackingKey(ad));
        if (target != null) {
            target.second.onAdImpression(prefix, target.first);
        }
    }

    protected void trackClick(Object ad) {
        Pair<AdWrapper, AdEventListener> target = EVENT_LISTENERS.get(createTrackingKey(ad));
        if (target != null) {
            target.second.onAdClicked(prefix, target.first);
        }
    }

    /** A close (2 or 3) is the wrapper's last event. */
    protected void reportEvent(int event, Object ad, Map<String, Object> extras) {
        Object key = createTrackingKey(ad);
        Pair<AdWrapper, AdEventListener> target = event == 2 || event == 3 ? EVENT_LISTENERS.remove(key) : EVENT_LISTENERS.get(key);
        if (target != null) {
            target.second.onAdExtraEvent(event, prefix, target.first, extras);
        }
    }
}
