package sdk.core.loader;

import android.os.Handler;
import android.os.Looper;

import com.talnero.ads.AdWrapperCache;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdGroupLoadListener;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.layer.AdInfo;
import com.talnero.ads.layer.LayerAdWrapper;
import com.talnero.ads.layer.LayerInfo;
import com.talnero.common.settings.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The mediation: loads a layer from the sources its config lists, asking each source's loader in
 * the layer's order, at most the configured parallel count at a time. A load for one ad ends at the
 * best fill (a better source still loading is waited for up to the cache-wait time); a load with
 * the extra LOAD_ALL asks every source. It hands out the fills in the layer's order. A source
 * placement that failed is skipped for its punishment time. Requests of a layer already loading
 * join that load.
 */
public class LayerAdLoader extends AdLoader {
    public static final String LOAD_ALL = "load_all";
    private static final String TAG = "AD.LayerLoader";

    private final AdConfig adConfig;
    private final Map<String, Function<AdConfig, AdLoader>> factories = new ConcurrentHashMap<>();
    private final Map<String, AdLoader> loaders = new ConcurrentHashMap<>();
    private final Map<String, Round> rounds = new HashMap<>();
    private final Map<String, Long> punishedUntil = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LayerAdLoader(AdConfig adConfig) {
        super(adConfig);
        this.adConfig = adConfig;
        sdkName = "layer";
        prefix = "layer";
    }

    /**
     * Sources whose key starts with the prefix load through loaders that the factory makes, one for
     * each placement: a network loader holds one ad at a time.
     */
    public void registerLoader(String sourcePrefix, Function<AdConfig, AdLoader> factory) {
        factories.put(sourcePrefix, factory);
    }

    /** The loader of the source's placement; null when no loader takes the source. */
    public AdLoader getLoader(AdRequest source) {
        String sourcePrefix = findPrefix(source.position);
        if (sourcePrefix == null) {
            return null;
        }
        String key = sourcePrefix + "/" + source.placementId;
        AdLoader loader = loaders.get(key);
        if (loader == null) {
            loaders.putIfAbsent(key, factories.get(sourcePrefix).apply(adConfig));
            loader = loaders.get(key);
        }
        return loader;
    }

    private String findPrefix(String sourceKey) {
        for (String sourcePrefix : factories.keySet()) {
            if (sourceKey != null && sourceKey.startsWith(sourcePrefix)) {
                return sourcePrefix;
            }
        }
        return null;
    }

    public boolean isRequesting(String layerId) {
        synchronized (rounds) {
            return rounds.containsKey(layerId);
        }
    }

    @Override
    public int checkRequest(AdRequest request) {
        if (!(request instanceof AdInfo)) {
            return 9003;
        }
        if (adConfig.isDisableAdType("layer") || adConfig.isDisabledLayer(((AdInfo) request).groupId)) {
            return 9001;
        }
        return 0;
    }

    @Override
    protected void doStartLoad(AdRequest request) {
        AdInfo info = (AdInfo) request;
        Round round;
        synchronized (rounds) {
            round = rounds.get(info.groupId);
            if (round != null) {
                round.requests.add(info);
                return;
            }
            LayerInfo layer = adConfig.getLayerInfo(info.groupId);
            List<AdRequest> sources = layer == null ? Collections.<AdRequest>emptyList() : layer.newSourceRequests();
            if (sources.isEmpty()) {
                notifyError(info, new AdError2(1003, "no layer config for " + info.groupId));
                return;
            }
            round = new Round(info, sources);
            rounds.put(info.groupId, round);
        }
        round.next();
    }

    /** The cache of the layer is being shown from; once it is empty, every source is asked again. */
    public void onLoadCompleted(AdInfo info, List<AdWrapper> cachedWrappers) {
        Logger2.debug(TAG, info + " completed with " + (cachedWrappers == null ? 0 : cachedWrappers.size()) + " cached");
        if (cachedWrappers == null || cachedWrappers.isEmpty()) {
            liftPunishments(info.groupId);
        }
    }

    private void liftPunishments(String layerId) {
        for (String key : punishedUntil.keySet()) {
            if (key.startsWith(layerId + "/")) {
                punishedUntil.remove(key);
            }
        }
    }

    /** "a-b" (or "a,b") is a random time within the range, "a" is a; 0 when it does not parse. */
    private static long parseRange(String range) {
        try {
            String[] parts = range.replace("[", "").replace("]", "").split("[-,]");
            long min = Long.parseLong(parts[0].trim());
            long max = parts.length > 1 ? Long.parseLong(parts[1].trim()) : min;
            return max > min ? min + (long) (Math.random() * (max - min)) : min;
        } catch (Exception e) {
            return 0;
        }
    }

    private final class Round {
        final AdInfo info;
        final List<AdInfo> requests = new CopyOnWriteArrayList<>();
        final List<AdRequest> sources;
        final List<List<AdWrapper>> fills;
        final boolean[] ended;
        final boolean all;
        final int parallel;
        final long cacheWait;
        final StringBuilder errors = new StringBuilder();
        int next;
        int running;
        boolean done;
        boolean waiting;

        Round(AdInfo info, List<AdRequest> sources) {
            this.info = info;
            this.sources = sources;
            requests.add(info);
            fills = new ArrayList<>(Collections.<List<AdWrapper>>nCopies(sources.size(), null));
            ended = new boolean[sources.size()];
            all = Boolean.TRUE.equals(info.get(LOAD_ALL));
            parallel = Math.max(1, AdConfig.getMaxParallelCount(String.valueOf(info.getAdType()), 1));
            cacheWait = parseRange(adConfig.getDefaultCacheWaitTimeConfig(info.groupId, "0"));
            if (info.isLoadStateReset()) {
                liftPunishments(info.groupId);
            }
        }

        synchronized void next() {
            while (!done && next < sources.size() && running < parallel && (all || firstFill() < 0)) {
                start(next++);
            }
            checkDone();
        }

        private void start(final int index) {
            final AdRequest source = sources.get(index);
            AdLoader loader = getLoader(source);
            Long punished = punishedUntil.get(punishmentKey(source));
            int code = loader == null ? 9003
                    : punished != null && punished > System.currentTimeMillis() ? 1001
                    : adConfig.isDisableAdType(source.position) ? 9001
                    : loader.checkRequest(source);
            if (code != 0) {
                ended[index] = true;
                errors.append(source.position).append(": ").append(code).append("; ");
                return;
            }
            running++;
            loader.load(source, new AdGroupLoadListener() {
                @Override
                public void onAdLoaded(String groupId, List<AdWrapper> adWrappers) {
                    onSourceResult(index, adWrappers, null);
                }

                @Override
                public void onAdError(String groupId, String layerId, String placement, AdError2 adError) {
                    onSourceResult(index, null, adError);
                }
            });
        }

        synchronized void onSourceResult(int index, List<AdWrapper> adWrappers, AdError2 error) {
            AdRequest source = sources.get(index);
            running--;
            ended[index] = true;
            if (adWrappers != null && !adWrappers.isEmpty()) {
                List<AdWrapper> wrapped = new ArrayList<>();
                for (AdWrapper adWrapper : adWrappers) {
                    wrapped.add(new LayerAdWrapper(info, adWrapper, findPrefix(source.position),
                            adConfig.getExpiredTime(source.position, adWrapper.getTtl())));
                }
                fills.set(index, wrapped);
                if (done) {
                    // A fill that came after the load ended is kept for later.
                    AdWrapperCache.saveWrappers(wrapped);
                }
            } else {
                errors.append(source.position).append(": ").append(error).append("; ");
                long punishment = (long) (parseRange(AdConfig.getDefaultPunishmentTimeConfig(source.position, "0"))
                        * AdConfig.getPunishmentCoefficient(source.position, 1.0));
                if (punishment > 0) {
                    punishedUntil.put(punishmentKey(source), System.currentTimeMillis() + punishment);
                }
            }
            next();
        }

        private String punishmentKey(AdRequest source) {
            return info.groupId + "/" + source.position + "/" + source.placementId;
        }

        private int firstFill() {
            for (int i = 0; i < fills.size(); i++) {
                if (fills.get(i) != null) {
                    return i;
                }
            }
            return -1;
        }

        private void checkDone() {
            if (done) {
                return;
            }
            boolean allEnded = next == sources.size() && running == 0;
            int first = firstFill();
            if (all || first < 0) {
                if (allEnded) {
                    complete();
                }
                return;
            }
            boolean betterLoading = false;
            for (int i = 0; i < first; i++) {
                betterLoading |= !ended[i];
            }
            if (!betterLoading || cacheWait <= 0) {
                complete();
            } else if (!waiting) {
                waiting = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Round.this) {
                            complete();
                        }
                    }
                }, cacheWait);
            }
        }

        private void complete() {
            if (done) {
                return;
            }
            done = true;
            synchronized (rounds) {
                rounds.remove(info.groupId);
            }
            List<AdWrapper> result = new ArrayList<>();
            for (List<AdWrapper> fill : fills) {
                if (fill != null) {
                    result.addAll(fill);
                }
            }
            Logger2.debug(TAG, info + " loaded " + result.size() + (result.isEmpty() ? ", " + errors : ""));
            for (AdInfo request : requests) {
                if (result.isEmpty()) {
                    notifyError(request, new AdError2(AdError2.NO_FILL, "no fill: " + errors));
                } else {
                    notifyLoaded(request, new ArrayList<>(result));
                }
            }
        }
    }
}
