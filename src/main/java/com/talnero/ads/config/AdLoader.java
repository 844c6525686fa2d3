package com.talnero.ads.config;

import android.util.Pair;

import com.talnero.ads.policy.PlacementGuard;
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

    /** The request was started here and has had no result yet. */
    protected boolean isPending(AdRequest request) {
        return listeners.containsKey(request);
    }

    /**
     * The loader is busy with another request, or the placement holds an ad not shown yet, or had
     * no fill within the no-fill interval.
     */
    protected boolean isAlreadyLoaded(AdRequest request) {
        AdWrapper loaded = loadedAds.get(String.valueOf(request.placementId));
        Long noFill = noFillTimes.get(String.valueOf(request.placementId));
        return listeners.size() > (isPending(request) ? 1 : 0)
                || (loaded != null && loaded.isReady())
                || (noFill != null && System.currentTimeMillis() - noFill < AdConfig.getNoFillInterval());
    }

    protected void notifyLoaded(AdRequest request, List<AdWrapper> adWrappers) {
        if (!adWrappers.isEmpty()) {
            loadedAds.put(String.valueOf(request.placementId), adWrappers.get(0));
        }
        noFillTimes.remove(String.valueOf(request.placementId));
        AdStats.recordLoadResult(request, sdkName, adWrappers.size(), null);
        AdGroupLoadListener listener = listeners.remove(request);
        if (listener != null) {
            listener.onAdLoaded(request.position, adWrappers);
        }
    }

    protected void markNoFill(AdRequest request) {
        noFillTimes.put(String.valueOf(request.placementId), System.currentTimeMillis());
    }

    /** The network as a whole is not turned off, as the host's AdConfig may turn off "fb" or "mopub". */
    protected boolean isSdkReady(String sdk) {
        return !PlacementGuard.isBlocked(sdk);
    }

    /** How long an ad of the source keeps: the "ad_expired" config, else the default. */
    protected long getExpiredDuration(String sourceKey, long defValue) {
        return config instanceof AdConfig ? ((AdConfig) config).getExpiredTime(sourceKey, defValue) : defValue;
    }

    protected void notifyError(AdRequest request, AdError2 error) {
        markNoFill(request);
        AdStats.recordLoadResult(request, sdkName, 0, error);
        AdGroupLoadListener listener = listeners.remove(request);
        if (listener != null) {
            listener.onAdError(request.position, prefix, request.placementId, error);
        }
    }

    /**
     * A banner's holder and its view give one key, and so do equal placement ids; any other ad
     * object is its own key.
     */
    protected Object createTrackingKey(Object ad) {
        Object target = ad instanceof AdViewHolder ? ((AdViewHolder) ad).getView() : ad;
        return getClass().getName() + "@" + (target instanceof String ? target : Integer.toHexString(System.identityHashCode(target)));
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
