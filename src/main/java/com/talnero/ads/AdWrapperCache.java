package com.talnero.ads;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdEventListener;
import com.talnero.ads.config.AdGroupLoadListener;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.PreloadListener;
import com.talnero.ads.layer.AdInfo;
import com.talnero.ads.layer.LayerAdWrapper;
import com.talnero.common.settings.Logger2;

import sdk.core.loader.LayerAdLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The mediation's entry and its cache: the loaded wrappers of each layer, kept until they expire or
 * are shown. Loads go to the layer loader, which asks the network loaders registered here by the
 * prefix of their sources.
 */
public final class AdWrapperCache {
    private static final String TAG = "AD.WrapperCache";
    private static final Map<String, List<AdWrapper>> CACHE = new ConcurrentHashMap<>();
    private static volatile AdConfig adConfig;
    private static volatile LayerAdLoader layerLoader;

    private AdWrapperCache() {
    }

    public static void init(AdConfig config) {
        adConfig = config;
        layerLoader = new LayerAdLoader(config);
    }

    public static void registerLoader(String sourcePrefix, Function<AdConfig, AdLoader> factory) {
        layerLoader.registerLoader(sourcePrefix, factory);
    }

    /** The layer loader for a layer's request, else the loader of the request's source. */
    public static AdLoader getLoader(AdRequest request) {
        LayerAdLoader loader = layerLoader;
        if (loader == null) {
            return null;
        }
        return request instanceof AdInfo ? loader : loader.getLoader(request);
    }

    /** The layer's own list: what is removed from it leaves the cache. Null for a null layer. */
    public static List<AdWrapper> listWrappers(AdInfo info) {
        if (info == null) {
            return null;
        }
        List<AdWrapper> list = CACHE.get(info.groupId);
        if (list == null) {
            CACHE.putIfAbsent(info.groupId, Collections.synchronizedList(new ArrayList<AdWrapper>()));
            list = CACHE.get(info.groupId);
        }
        return list;
    }

    /** The layer's wrappers that have not expired; the expired ones leave the cache. */
    public static List<AdWrapper> getWrappers(AdInfo info) {
        List<AdWrapper> list = listWrappers(info);
        synchronized (list) {
            Iterator<AdWrapper> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isExpired()) {
                    iterator.remove();
                }
            }
            return new ArrayList<>(list);
        }
    }

    /** As getWrappers, only those of sources with the prefix when one is given. */
    public static List<AdWrapper> getCachedWrappers(AdInfo info, String sourcePrefix) {
        List<AdWrapper> wrappers = getWrappers(info);
        Iterator<AdWrapper> iterator = wrappers.iterator();
        while (sourcePrefix != null && iterator.hasNext()) {
            if (!String.valueOf(iterator.next().getSourceName()).startsWith(sourcePrefix)) {
                iterator.remove();
            }
        }
        return wrappers;
    }

    /** Each wrapper goes into the list of its layer, once. */
    public static void saveWrappers(List<AdWrapper> wrappers) {
        for (AdWrapper wrapper : wrappers) {
            if (wrapper instanceof LayerAdWrapper) {
                List<AdWrapper> list = listWrappers(((LayerAdWrapper) wrapper).getLayer());
                synchronized (list) {
                    if (!list.contains(wrapper)) {
                        list.add(wrapper);
                    }
                }
            }
        }
    }

    public static boolean isRequesting(AdInfo info) {
        LayerAdLoader loader = layerLoader;
        return loader != null && loader.isRequesting(info.groupId);
    }

    public static void registerEventListener(AdWrapper adWrapper, AdEventListener listener) {
        AdLoader.setEventListener(adWrapper, listener);
    }

    /** Loads the layer up to its best fill and hands the fills to the listener. */
    public static void loadWrappers(AdInfo info, AdGroupLoadListener listener) {
        load(info, listener);
    }

    /**
     * Loads the layer into the cache: up to its first fill, or from every source. With wrappers
     * already kept, the host's AdConfig.shouldLoad decides whether it loads more.
     */
    public static void preload(AdInfo info, boolean preloadOne, final PreloadListener listener) {
        if (adConfig != null && !getWrappers(info).isEmpty() && !adConfig.shouldLoad(info.groupId, true, true)) {
            Logger2.debug(TAG, info + " has cached ads, no preload");
            return;
        }
        info.put(LayerAdLoader.LOAD_ALL, !preloadOne);
        load(info, new AdGroupLoadListener() {
            @Override
            public void onAdLoaded(String groupId, List<AdWrapper> adWrappers) {
                saveWrappers(adWrappers);
                listener.onAdLoaded(groupId, adWrappers);
            }

            @Override
            public void onAdError(String groupId, String layerId, String placement, AdError2 adError) {
                listener.onAdError(groupId, layerId, placement, adError);
            }
        });
    }

    private static void load(AdInfo info, AdGroupLoadListener listener) {
        LayerAdLoader loader = layerLoader;
        int code = loader == null ? AdError2.NOT_INITIALIZED : loader.checkRequest(info);
        if (code != 0) {
            listener.onAdError(info.groupId, info.groupId, info.unitId, new AdError2(code));
            return;
        }
        loader.load(info, listener);
    }
}
