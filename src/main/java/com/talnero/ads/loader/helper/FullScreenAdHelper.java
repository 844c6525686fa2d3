/*
 * Loads and shows full-screen ads of two kinds, chosen by adType 5 (an InterstitialAd) or 15 (a
 * RewardAd), on top of AdWrapperCache. Unit ids are turned into layer ids with the "ad:layer_"
 * prefix and parsed into an AdInfo. That AdInfo is then either preloaded into the cache or loaded
 * for immediate show. A show takes the first cached wrapper, registers an event listener that
 * routes impression, click, close and reward events to the caller's AdActionListener, and then
 * drops the wrapper from the cache. Load and action listeners are kept per unit id in static maps,
 * so a later call for the same unit replaces the earlier listener, and AdConfig gates the
 * auto-loads started from cache checks, impressions, dismissals and loadAutoAllTypes.
 */
package com.talnero.ads.loader.helper;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talnero.common.util.Registry;
import com.talnero.ads.AdWrapperCache;
import com.talnero.ads.ad.AdCallbackDispatcher;
import com.talnero.ads.ad.AdTabUtils;
import com.talnero.ads.api.AdActionListener;
import com.talnero.ads.api.AdLoadListener;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.cloud.CloudManager;
import com.talnero.ads.common.cache.CacheEntry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.settings.Preconditions2;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdEventListener;
import com.talnero.ads.config.AdGroupLoadListener;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.InterstitialAd;
import com.talnero.ads.config.PreloadListener;
import com.talnero.ads.config.RewardAd;
import com.talnero.ads.layer.AdInfo;
import com.talnero.ads.layer.LayerAdWrapper;
import com.talnero.common.settings.Logger2;
import com.talnero.net.NetworkUtils;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.ads.stats.AdStats;
import com.talnero.ads.stats.AdTracker;

import sdk.core.loader.LayerAdLoader;
import extension.ad.layer.SdkState;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description:This is a helper class of load and show full screen ad {@link InterstitialAd} or {@link RewardAd}
 */
public class FullScreenAdHelper{
    private static final String TAG = "AD.FullScreenAdHelper";
    /**
     * getLayerId prepends this prefix to bare unit ids; ids that already start with it are used
     * unchanged.
     */
    private static final String PREFIX_LAYER_ID = "ad:layer_";
    /**
     * Holds the latest non-null load listener per unit id, written by actualLoad. The
     * getAdLoadListener callbacks read it when results arrive. A later non-null listener for the
     * same unit overwrites the entry, and entries stay until they are overwritten.
     */
    private static Map<String, AdLoadListener> fullScreenAdLoadListeners = new ConcurrentHashMap<>();
    /**
     * Holds the latest action listener per unit id, written by the wrapper-level showFullScreenAd.
     * The event listener looks it up at event time, so whichever listener was stored last for the
     * unit receives the impressions, clicks and results.
     */
    private static Map<String, AdActionListener> fullScreenAdActionListeners = new ConcurrentHashMap<>();
    /**
     * Makes loadAutoAllTypes skip calls that arrive while it is set. A background task clears it
     * about one second after a run starts.
     */
    private static AtomicBoolean isAutoLoading = new AtomicBoolean(false);
    /**
     * Short-lived answers of hasFullScreenAdCache for the "loop" tab. The key is adType followed
     * by unitId, so 15 and "abc" give "15abc".
     */
    private static Map<String, CacheEntry> hasCacheMap = new ConcurrentHashMap<>();

    /**
     * Prefix of the LayerAdWrapper last shown full-screen. It is set after show() returns, cleared
     * by close events 2 and 3, and compared by isSingleInstanceAdSourceShowing.
     */
    private static String sShowingScreenAdPrefix;

    /**
     * Comma-separated fallback list, used by isSingleInstanceAdSourceShowing when AdConfigStore
     * returns no "single_ad_source" value.
     */
    private static final String DEFAULT_SINGLE_AD_SOURCE =
            "unityadsitl,unityadsrwd,vungleitl,vunglerwd,applovinrwd,"
                    + "ironsourceitl,ironsourcerwd,fyberrwd,mopubrwd";

    /**
     *
     *  load ad with unit_id
     *
     * @param unitId the unit id
     * @param adType full screen ad type. 5 for interstitial, 15 for reward
     * @param loadListener to get load ad`s result
     *
     */
    public static void loadFullScreenAd(String unitId, final AdLoadListener loadListener, int adType) {
        // Passes isLoadForShow false, so the request always becomes a cache preload and never
        // returns an already cached wrapper.
        loadFullScreenAd(unitId, loadListener, adType, false);
    }
    /**
     *
     *  load ad with unit_id.Pass in isLoadForShow is true to indicate that this load is for show immediately.
     *
     * @param unitId the unit id
     * @param adType full screen ad type. 5 for interstitial, 15 for reward
     * @param loadListener to get load ad`s result
     * @param isLoadForShow indicate that this load is for show immediately
     *
     */
    public static void loadFullScreenAd(String unitId, final AdLoadListener loadListener, int adType, boolean isLoadForShow) {
        Logger2.d(TAG, "#loadFullScreenAd unitId = " + unitId + ", adLoadListener = " + loadListener + ", adType = " + adType + ", isLoadForShow = " + isLoadForShow);
        Preconditions2.checkNotNull(unitId);
        // Bare ids are prefixed before parsing, so "abc" becomes "ad:layer_abc". A null AdInfo
        // means the layer can't be resolved, and the listener then gets error 1003 instead of a
        // load.
        AdInfo adInfo = AdTabUtils.parseLayerInfo(getLayerId(unitId));
        if(adInfo == null) {
            AdCallbackDispatcher.notifyAdError(loadListener, unitId, new AdError2(1003));
            return;
        }
        loadFullScreenAd(adInfo ,loadListener, adType, isLoadForShow);
    }

    /**
     * Starts a background cloud sync, then routes the load. A plain load goes straight to
     * actualLoad as a preload. A load for show first hands back the first cached wrapper, wrapped
     * in the api AdWrapper type. Only when the cache yields none does it call actualLoad with
     * isLoadForShow true.
     */
    public static void loadFullScreenAd(@NonNull AdInfo adInfo, final AdLoadListener loadListener, int adType, boolean isLoadForShow) {
        CloudManager.getInstance().syncInBackground("start_load");
        Preconditions2.checkNotNull(adInfo);
        String unitId = adInfo.unitId;
        Logger2.d(TAG, "#loadFullScreenAd unitId = " + unitId + ", adLoadListener = " + loadListener + ", adType = " + adType + ", isLoadForShow = " + isLoadForShow);
        if(!isLoadForShow) {
            actualLoad(adInfo, loadListener, adType, false, "manual");
            return;
        }
        List<AdWrapper> cachedWrappers = AdWrapperCache.getCachedWrappers(adInfo, null);
        Logger2.d(TAG, "startLoadFromCache#onAdLoaded adGroupId = " + unitId);
        if (cachedWrappers != null && cachedWrappers.size() > 0) {
            AdWrapper adWrapper = cachedWrappers.get(0);
            if(adWrapper != null) {
                AdCallbackDispatcher.notifyAdLoaded(loadListener, unitId, new com.talnero.ads.api.AdWrapper(adWrapper));
                return;
            }
        }
        // With isLoadForShow true and a non-null listener, actualLoad uses loadWrappers with
        // getAdLoadListener. With a null listener it still falls back to a preload.
        actualLoad(adInfo, loadListener, adType, true, "manual");
    }

    /**
     *
     * show this ad wrapper
     *
     * @param unitId the unit id
     * @param adActionListener to get if ad will be shown or not
     * @param adType full screen ad type. 5 for interstitial, 15 for reward
     *
     */
    public static void showFullScreenAd(String unitId, final AdActionListener adActionListener, int adType) {
        Preconditions2.checkNotNull(unitId);
        // Uses the same id normalization as the load path. An unresolvable layer reports error
        // 1003 to the action listener.
        AdInfo adInfo = AdTabUtils.parseLayerInfo(getLayerId(unitId));
        if(adInfo == null) {
            AdCallbackDispatcher.notifyAdFailed(adActionListener, unitId, new AdError2(1003));
            return;
        }
        showFullScreenAd(adInfo, adActionListener, adType);
    }

    /**
     * Shows the first wrapper returned by AdWrapperCache for the layer. notifyCompleted runs first
     * and passes that same list to the layer's loader when it is a LayerAdLoader. The layer's
     * "gameId" and "sub_pos_id" extras are copied onto the wrapper. The empty tab strings make the
     * show skip statsCheckAdCache.
     */
    public static void showFullScreenAd(@NonNull AdInfo adInfo, final AdActionListener adActionListener, int adType) {
        Preconditions2.checkNotNull(adInfo);
        String unitId = adInfo.unitId;
        List<AdWrapper> cachedWrappers = AdWrapperCache.getCachedWrappers(adInfo, null);
        notifyCompleted(adInfo, cachedWrappers);
        if (cachedWrappers != null && cachedWrappers.size() > 0) {
            AdWrapper adWrapper = cachedWrappers.get(0);
            if(adWrapper != null) {
                adWrapper.putExtra("gameId", adInfo.getExtra("gameId"));
                adWrapper.putExtra("sub_pos_id", adInfo.getExtra("sub_pos_id"));
                showFullScreenAd(adWrapper, adActionListener, adType, "", "");
            }
        } else {
            // When the cache is empty, an auto-load with no listener is requested before NOT_READY
            // is reported. This lets a later show find a wrapper.
            if(AdConfig.needAutoLoad(getLayerLabel(adType), true)) {
                loadFullScreenAd(unitId, null, adType);
            }
            AdCallbackDispatcher.notifyAdFailed(adActionListener, unitId, new AdError2(AdError2.NOT_READY));
        }
    }

    /**
     *
     *  Before you show full screen ad, check to see if it is ready. make sure that ad has not expired or has been shown.
     *
     * @param adWrapper to show ad wrapper
     * @param adActionListener to get if ad will be shown or not or not
     * @param adType full screen ad type. 5 for interstitial, 15 for reward
     */
    public static void showFullScreenAd(AdWrapper adWrapper, final AdActionListener adActionListener, final int adType, String showTab, String subTabName) {
        // Checks run in this order: SDK initialized, wrapper non-null (error 9014), wrapper ready.
        // Each failure is reported with an empty unit id, before any listener is stored or
        // registered.
        if(!SdkState.isInitialized()) {
            AdCallbackDispatcher.notifyAdFailed(adActionListener, "", new AdError2(AdError2.NOT_INITIALIZED));
            return;
        }
        if(adWrapper == null) {
            AdCallbackDispatcher.notifyAdFailed(adActionListener, "", new AdError2(9014));
            return;
        }
        if(!adWrapper.isReady()) {
            AdCallbackDispatcher.notifyAdFailed(adActionListener, "", new AdError2(AdError2.NOT_READY));
            return;
        }
        final String unitId = adWrapper.getUnitId();
        final String layerId = getLayerId(unitId);
        Preconditions2.checkNotNull(unitId);
        // A null listener leaves any earlier listener for this unit in the map, and the callbacks
        // below then report to that earlier one.
        if(adActionListener != null) {
			fullScreenAdActionListeners.put(unitId, adActionListener);
		}
        // The listener captures unitId and adType but fetches the action listener from the map at
        // each event, so replacing the map entry redirects later events.
        AdWrapperCache.registerEventListener(adWrapper, new AdEventListener() {
            @Override
            public void onAdImpression(String tag, AdWrapper adWrapper) {
                String adSourceName = getAdSourceName(adWrapper);
                Logger2.d(TAG, unitId + "#onAdImpression " + tag + " AdSourceName = " + adSourceName);
                AdCallbackDispatcher.notifyAdShown(fullScreenAdActionListeners.get(unitId), unitId, adSourceName);
                // Impression and dismissal each ask AdConfig whether to preload at that moment;
                // impression passes false and dismissal true as the last argument. loadAuto then
                // also needs needAutoLoad to be true.
                if (AdConfig.needAutoPreloadAtSpecialTiming(getLayerLabel(adType),
                        "impression", false)) {

                    loadAuto(unitId, adType, "impression");
                }
            }

            @Override
            public void onAdClicked(String tag, AdWrapper adWrapper) {
                String adSourceName = getAdSourceName(adWrapper);
                Logger2.d(TAG, unitId + "#onAdClicked " + tag + " AdSourceName = " + adSourceName);
                // The click is tracked before the listener is told about it.
                AdTracker.trackClick(Registry.getContext(), adWrapper, "", null);
                AdCallbackDispatcher.notifyAdClicked(fullScreenAdActionListeners.get(unitId), unitId, adSourceName);
            }

            @Override
            public void onAdExtraEvent(int extra, String tag, AdWrapper adWrapper, Map<String, Object> map) {
                String adSourceName = getAdSourceName(adWrapper);
                Logger2.d(TAG, unitId + "#onAdExtraEvent " + tag + "; eventType = " + extra + " AdSourceName = " + adSourceName);
                AdActionListener adActionListener = fullScreenAdActionListeners.get(unitId);
                switch (extra) {
                    // 2: interstitial closed, 3: reward ad closed
                    case 2:
                    case 3:
                        Logger2.d(TAG, extra == 2 ? "InterstitialAd is closed" : "RewardAd is closed And hasRewarded = " + adWrapper.hasRewarded);
                        // The result carries hasRewarded, which event 4 sets to true on this same
                        // wrapper. If event 4 never arrived, the result holds whatever the wrapper
                        // held before.
                        AdCallbackDispatcher.notifyAdResult(adActionListener, unitId, adSourceName, adWrapper.hasRewarded);
                        // Clearing the prefix ends the showing state that
                        // isSingleInstanceAdSourceShowing checks.
                        sShowingScreenAdPrefix = null;
                        if(AdConfig.needAutoPreloadAtSpecialTiming(getLayerLabel(adType),
                                "dismiss", true)) {

                            loadAuto(unitId, adType, "dismiss");
                        }
                        break;
                    // 4: reward earned
                    case 4:
                        // The flag is set here so that a later close event reports the reward in
                        // its result.
                        adWrapper.hasRewarded = true;
                        AdCallbackDispatcher.notifyAdClosed(adActionListener, unitId, adSourceName);
                        break;
                    default:
                        break;
                }
            }
        });
        // Type dispatch goes through isLegalAdWrapper, which re-checks loaded and ready as well as
        // the ad class. A wrapper matching neither type is only logged, and by then its event
        // listener is already registered.
        if (isLegalAdWrapper(adWrapper, 5)) {
            Logger2.d(TAG, "#showFullScreenAd isItlAd");
            statsCheckAdCache(adWrapper, adType, showTab, subTabName, layerId);
            showInterstitial(adWrapper);
            // The wrapper is taken out of the layer's list and the list is saved even when show()
            // threw, because showInterstitial and showRewardAd catch their own errors.
            removeShownAdFromCache(adWrapper, unitId);
        } else if (isLegalAdWrapper(adWrapper, 15)) {
            Logger2.d(TAG, "#showFullScreenAd isRewardAd");
            statsCheckAdCache(adWrapper, adType, showTab, subTabName, layerId);
            showRewardAd(adWrapper);
            removeShownAdFromCache(adWrapper, unitId);
        } else {
            Logger2.d(TAG, "#showFullScreenAd Failed because of has cache with error adType = " + adType);
        }
    }

    /**
     * Records a "success" stat for a show, but only when a tab is given. It re-parses the layer
     * and tags it with the type label, "load_portal" set to "start_load", and "layer_type": "1"
     * when CloudConfig reports default layer only, otherwise "0". recordStats is still called if
     * the layer doesn't parse.
     */
    private static void statsCheckAdCache(AdWrapper adWrapper, int adType, String tab, String subTabTime, String layerId) {
        if (TextUtils.isEmpty(tab)) {
            return;
        }
        AdInfo adInfo = AdTabUtils.parseLayerInfo(layerId);
        if (adInfo != null) {
            adInfo.setAdType(adType == 5 ? "itl"
                    : (adType == 15 ? "rwd" : "unk"));
            adInfo.setExtra("load_portal", "start_load");
            adInfo.setExtra("layer_type", CloudConfig.isDefaultLayerOnly() ? "1" : "0");
        }
        AdStats.recordStats(adInfo, adWrapper,
                layerId, true, adType, "success", tab, subTabTime);
    }

    /**
     * Auto-loads rewarded (15) layers, then interstitial (5) layers, for the given portal. The
     * "resume" portal is skipped unless SdkState.resumeAllowed is true. The flag is set before the
     * loads and cleared after a 1000 ms sleep on a TaskHelper task, so repeat calls within about a
     * second return at once.
     */
    public static void loadAutoAllTypes(final String loadPortal){
        Logger2.d(TAG, "#loadAutoAllTypes portal = " + loadPortal + " isAutoLoading = " + isAutoLoading.get());
        if(isAutoLoading.get()) {
            return;
        }
        if(TextUtils.equals("resume", loadPortal) && !SdkState.resumeAllowed) {
            return;
        }
        isAutoLoading.set(true);
        loadAuto(15, loadPortal);
        loadAuto(5, loadPortal);
        TaskHelper.exec(new TaskHelper.NamedTask("auto") {
            @Override
            public void execute() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    // An interrupt only cuts the wait short; the flag is still cleared afterwards.
                    e1.printStackTrace();
                }
                isAutoLoading.set(false);
            }
        });
    }

    /**
     * Preloads each layer id that AdConfig lists for the type's label, under the portal "auto_" +
     * loadPortal, so "resume" becomes "auto_resume". Ids whose layer doesn't parse are skipped.
     */
    public static void loadAuto(final int adType, final String loadPortal){
        boolean needAutoLoad = AdConfig.needAutoLoad(getLayerLabel(adType), true);
        Logger2.d(TAG, "#loadAuto portal = " + loadPortal + " adType = " + getLayerLabel(adType) + " needAutoLoad = " + needAutoLoad);
        if(!needAutoLoad) {
            return;
        }
        List<String> layerIds = AdConfig.getCachedLayerIds(getLayerLabel(adType));
        if(layerIds != null && layerIds.size() > 0) {
            for (String unitId : layerIds) {
                final String preloadAutoPortal = "auto_" + loadPortal;
                AdInfo adInfo = AdTabUtils.parseLayerInfo(getLayerId(unitId));
                if(adInfo == null) {
                    continue;
                }
                // actualLoad stores this non-null listener in fullScreenAdLoadListeners, replacing
                // any caller's listener for the unit until another is stored. When called, it
                // stamps the "unitId" and "load_portal" extras onto the loaded wrapper and ignores
                // errors.
                actualLoad(adInfo, new AdLoadListener() {
                    @Override
                    public void onAdLoaded(String loadedUnitId, com.talnero.ads.api.AdWrapper adLoadResult) {
                        AdWrapper adWrapper = adLoadResult.getWrapper();
                        adWrapper.putExtra("unitId", loadedUnitId);
                        adWrapper.putExtra("load_portal", preloadAutoPortal);
                    }

                    @Override
                    public void onAdError(String errorUnitId, AdError2 adError) {

                    }
                }, adType, false, preloadAutoPortal);
            }
        }
    }

    /**
     * Single-unit auto-load, used after impressions, dismissals and failed cache checks. It needs
     * needAutoLoad and a resolvable layer. It uses the portal "auto_" + tag, such as
     * "auto_check_cache". Its null listener leaves fullScreenAdLoadListeners untouched.
     */
    private static void loadAuto(final String unitId, int adType, final String tag){
        boolean needAutoLoad = AdConfig.needAutoLoad(getLayerLabel(adType), true);
        Logger2.d(TAG, unitId + "#loadAuto portal = " + tag + " adType = " + getLayerLabel(adType) + " needAutoLoad = " + needAutoLoad);
        if(!needAutoLoad) {
            return;
        }
        AdInfo adInfo = AdTabUtils.parseLayerInfo(getLayerId(unitId));
        if(adInfo == null) {
            return;
        }
        actualLoad(adInfo, null, adType, false, "auto_" + tag);
    }

    /**
     * Core load. The AdInfo is tagged with the type label, the portal, the layer type and the sub
     * tab name. A load for show that has a listener goes through loadWrappers, and its results
     * come back through the listener stored in the map. Every other call becomes a cache preload
     * whose errors are only logged.
     */
    private static void actualLoad(AdInfo adInfo, final AdLoadListener adLoadListener, int adType, boolean isLoadForShow, String loadPortal) {
        if(adInfo == null) {
            Logger2.d(TAG, "#actualLoad adInfo = null" + " loadPortal = " + loadPortal);
            return;
        }
        final String unitId = adInfo.unitId;
        String layerId = getLayerId(unitId);
        Logger2.d(TAG, "#actualLoad " + unitId + " loadPortal = " + loadPortal);
        // An uninitialized SDK reports NOT_INITIALIZED to the given listener, which may be null,
        // and nothing is stored in the map.
        if (!SdkState.isInitialized()) {
            AdCallbackDispatcher.notifyAdError(adLoadListener, unitId, new AdError2(AdError2.NOT_INITIALIZED));
            return;
        }
        if(adLoadListener != null) {
			fullScreenAdLoadListeners.put(unitId, adLoadListener);
		}
        adInfo.setAdType(adType == 5 ? "itl"
            : (adType == 15 ? "rwd" : "unk"));
        adInfo.setExtra("load_portal", loadPortal);
        adInfo.setExtra("layer_type", CloudConfig.isDefaultLayerOnly() ? "1" : "0");
        adInfo.setExtra("sub_tab_name", AdTabUtils.getSubTabName(layerId));
        // The strategy string is compared without regard to case. "1" asks the cache to preload
        // one; "3" resets the AdInfo's load state before the preload. Any other value does
        // neither.
        String preloadStrategy = AdConfig.getPreloadStrategy("2");
        boolean needAutoPreloadOne = preloadStrategy.equalsIgnoreCase("1");
        boolean preLoadAllLayers = !needAutoPreloadOne
                && preloadStrategy.equalsIgnoreCase("3");
        if (isLoadForShow && adLoadListener != null) {
            AdWrapperCache.loadWrappers(adInfo, getAdLoadListener(unitId, adType, true, adInfo));
        } else {
            if (preLoadAllLayers) {
                adInfo.resetLoadState();
            }
            AdWrapperCache.preload(adInfo, needAutoPreloadOne, new PreloadListener() {
                @Override
                public void onAdError(String adGroupId, String layerId, String tag, AdError2 adError) {
                    Logger2.d(TAG, unitId + "#onAdError while startPreload" + adError);
                }
            });
        }
    }

    /**
     * Removes the first wrapper equal to the shown one from the layer's list and saves the list
     * back through AdWrapperCache. A null or empty list returns without saving.
     */
    private static void removeShownAdFromCache(AdWrapper adWrapper, String unitId) {
        List<AdWrapper> adWrappers = AdWrapperCache.listWrappers(AdTabUtils.parseLayerInfo(getLayerId(unitId)));
        if(adWrappers == null || adWrappers.isEmpty()) return;
        Iterator<AdWrapper> iterator = adWrappers.iterator();
        while (iterator.hasNext()) {
            AdWrapper next = iterator.next();
            if(next.equals(adWrapper)) {
                iterator.remove();
                // Stops at the first match, so duplicates of the same wrapper after it stay in the
                // list.
                break;
            }
        }
        AdWrapperCache.saveWrappers(adWrappers);
    }

    /**
     *  Before you show full screen ad, check to see if it is ready. make sure that ad has not expired or has been shown.
     *
     * @param unitId the unit id
     * @param adType full screen ad type. 5 for interstitial, 15 for reward
     *
     * @return true means this full screen ad can be shown,
     *         false means full screen ad is not ready and should be loaded again.
     */
    public static boolean hasFullScreenAdCache(String unitId, int adType, String tab, String subTabTime) {
        // Off the main thread it only logs a warning and carries on.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Log.w("SUnit", "please call isReady method in UI thread!");
        }
        // Interstitials, and every type when the tab isn't "loop", are checked live, and a miss
        // requests an auto-load tagged "check_cache". The short-lived cache below is used only for
        // other types checked from the "loop" tab.
        if (adType == 5 || !TextUtils.equals("loop", tab)) {
            boolean checkAdCache = checkHasFullScreenAdCache(unitId, adType, tab, subTabTime);
            if(!checkAdCache) {
                loadAuto(unitId, adType, "check_cache");
            }
            Logger2.d(TAG, unitId + "#loadAuto adType = " + getLayerLabel(adType) + " hasFullScreenAdCache = " + checkAdCache);
            return checkAdCache;
        }
        boolean result = false;
        String key = adType + unitId;
        CacheEntry hasCacheEntry = hasCacheMap.get(key);
        // A fresh entry answers at once, with no live check, no stats and no auto-load.
        if(hasCacheEntry != null && !hasCacheEntry.isExpired()) {
            Logger2.d(TAG, unitId + "#hasFullScreenAdCache from lastCheck " + hasCacheEntry.getBoolean());
            return hasCacheEntry.getBoolean();
        }
        result = checkHasFullScreenAdCache(unitId, adType, tab, subTabTime);
        Logger2.d(TAG, unitId + "#hasFullScreenAdCache " + result);
        if(hasCacheEntry == null) {
            // Each key gets one entry, built with the result, false and 3000L; later checks update
            // it in place with setValue.
            hasCacheEntry = new CacheEntry(result, false, 3000L);
        } else {
            hasCacheEntry.setValue(result);
        }
        hasCacheMap.put(key, hasCacheEntry);
        // Only a live check that came back false requests an auto-load; a cached false does not.
        if(!result) {
            loadAuto(unitId, adType, "check_cache");
        }
        Logger2.d(TAG, unitId + "#loadAuto adType = " + getLayerLabel(adType) + " hasFullScreenAdCacheOE = " + hasCacheEntry);
        return result;
    }

    /**
     * Live check, run in this order: network available, SDK initialized, layer resolvable, wrapper
     * list non-empty, then a wrapper legal for adType. Each early exit records a stat with its own
     * reason string and returns false. For tabs other than "loop", the AdInfo is first tagged with
     * whether AdWrapperCache reports a request in flight.
     */
    private static boolean checkHasFullScreenAdCache(String unitId, int adType, String tab, String subTabTime) {
        Preconditions2.checkNotNull(unitId);

        final String layerId = getLayerId(unitId);
        if (!NetworkUtils.isNetworkAvailable(Registry.getContext())) {
            Logger2.e(TAG, layerId + "#checkAdCache !hasNetWork");
            AdStats.recordLayerStats(layerId, false, adType, "no_network", tab, subTabTime);
            return false;
        }
        if (!SdkState.isInitialized()) {
            Logger2.e(TAG, layerId + "#checkAdCache should be called after SDK initialized ");
            AdStats.recordLayerStats(layerId, false, adType, "not_initialized", tab, subTabTime);
            return false;
        }
        AdInfo adInfo = AdTabUtils.parseLayerInfo(layerId);
        if (adInfo == null) {
            AdStats.recordLayerStats(layerId, false, adType, "ad_info_null", tab, subTabTime);
            return false;
        }
        if (!TextUtils.equals("loop", tab)) {
            adInfo.setExtra("is_requesting", Boolean.toString(AdWrapperCache.isRequesting(adInfo)));
        }
        List<AdWrapper> adWrappers = AdWrapperCache.getWrappers(adInfo);
        if (adWrappers == null || adWrappers.isEmpty()) {
            Logger2.d(TAG, layerId + "#has no cache");
            AdStats.recordStats(adInfo, null,
                    layerId, false, adType, "ad_wrappers_null", tab, subTabTime);
            return false;
        }
        // Each wrapper before the first legal one records a stat: "ad_not_valid" if it is loaded
        // but fails readiness or type, otherwise "ad_wrapper_null_or_not_loaded". For example,
        // checking [loaded reward wrapper, legal interstitial] with type 5 records "ad_not_valid",
        // then "success", and returns true.
        for (AdWrapper adWrapper : adWrappers) {
            if (isLegalAdWrapper(adWrapper, adType)) {
                Logger2.d(TAG, layerId + "#hasFullScreenAdCache " + (adType == 5 ? "ITL" : "RWD"));
                AdStats.recordStats(adInfo, adWrapper,
                        layerId, true, adType, "success", tab, subTabTime);
                return true;
            } else {
                if (adWrapper != null && adWrapper.isLoaded()) {
                    AdStats.recordStats(adInfo, adWrapper,
                            layerId, true, adType, "ad_not_valid", tab, subTabTime);
                } else {
                    AdStats.recordStats(adInfo, adWrapper,
                            layerId, true, adType, "ad_wrapper_null_or_not_loaded", tab, subTabTime);
                }
            }
        }
        Logger2.d(TAG, layerId + "#hasFullScreenAdCache false because of has cache with error adType = " + adType);
        return false;
    }

    /**
     * Passes the cached wrappers to the layer's loader only when that loader is a LayerAdLoader.
     * The cast to AdInfo holds because the one caller, the AdInfo form of showFullScreenAd, passes
     * an AdInfo.
     */
    private static void notifyCompleted(@NonNull AdRequest adInfo, List<AdWrapper> adWrappers) {
        AdLoader adLoader = AdWrapperCache.getLoader(adInfo);
        String adInfoString = String.valueOf(adInfo);
        boolean instanceOf = adLoader instanceof LayerAdLoader;
        Logger2.d(TAG, "#notifyCompleted adInfo : " + adInfoString + " instanceof LayerAdLoader = " + instanceOf);
        if (instanceOf) {
            ((LayerAdLoader) adLoader).onLoadCompleted((AdInfo) adInfo, adWrappers);
        }
    }

    /**
     * Listener for load-for-show requests. An empty or null result is turned into NO_FILL.
     * Otherwise the filtering runs on the main thread: directly if the caller is already on it,
     * otherwise through a TaskHelper.MainThreadTask. Results go to the listener found in
     * fullScreenAdLoadListeners at callback time.
     */
    private static AdGroupLoadListener getAdLoadListener(final String unitId, final int adType, final boolean isLoadForShow, final AdInfo adInfo) {
        return new AdGroupLoadListener() {

            @Override
            public void onAdLoaded(final String adGroupId, final List<AdWrapper> adWrappers) {
                Logger2.d(TAG, "#onAdLoaded " + unitId);
                if (adWrappers == null || adWrappers.isEmpty()) {

                    onAdError(adGroupId, adInfo.groupId, adInfo.unitId, new AdError2(AdError2.NO_FILL));
                    return;
                }
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AdWrapper fitAdWrapper = null;
                        // Filters the loaded list in place. Wrappers not legal for adType are
                        // removed. The first legal wrapper becomes fitAdWrapper and, on a show
                        // load, is also removed so it is not saved back. Every legal wrapper, the
                        // chosen one included, gets the "unitId" extra. For a show, [illegal A,
                        // legal B, legal C] gives fit B and a saved list of [C].
                        Iterator<AdWrapper> iterator = adWrappers.iterator();

                        while (iterator.hasNext()) {
                            AdWrapper adWrapper = iterator.next();
                            if (!isLegalAdWrapper(adWrapper, adType)) {
                                iterator.remove();
                                continue;
                            }
                            if(fitAdWrapper == null) {
                                fitAdWrapper = adWrapper;
                                if (isLoadForShow) {
                                    // remove for show
                                    iterator.remove();
                                }
                            }
                            adWrapper.putExtra("unitId", unitId);
                        }
                        // The remaining list is saved even when filtering left it empty.
                        AdWrapperCache.saveWrappers(adWrappers);
                        // When no wrapper passed the filter, error 9013 goes out through the same
                        // onAdError path.
                        if (fitAdWrapper == null) {
                            AdError2 adError = new AdError2(9013);
                            onAdError(adGroupId, adInfo.groupId, adInfo.unitId, adError);
                        } else {
                            AdLoadListener adLoadListener = fullScreenAdLoadListeners.get(unitId);
                            Logger2.d(TAG, unitId + "#onAdLoaded  AdSourceName = " + (fitAdWrapper instanceof LayerAdWrapper ? ((LayerAdWrapper)fitAdWrapper).getLayerSourceName() : fitAdWrapper.getSourceName()));
                            AdCallbackDispatcher.notifyAdLoaded(adLoadListener, unitId, new com.talnero.ads.api.AdWrapper(fitAdWrapper));
                        }
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable.run();
                } else {
                    TaskHelper.exec(new TaskHelper.MainThreadTask() {
                        @Override
                        public void callback(Exception e) {
                            runnable.run();
                        }
                    });
                }
            }

            @Override
            public void onAdError(String adGroupId, String layerId, String placement, AdError2 adError) {
                Logger2.d(TAG, unitId + "#onAdError " + adGroupId + "; exception = " + adError);
                // The listener is looked up at error time and may be null; it is passed to the
                // dispatcher as it is.
                AdLoadListener adLoadListener = fullScreenAdLoadListeners.get(unitId);
                AdCallbackDispatcher.notifyAdError(adLoadListener, unitId, adError);
            }
        };
    }

    /**
     * The showing prefix is recorded only for LayerAdWrapper instances, and only after show()
     * returns without throwing.
     */
    private static void showInterstitial(AdWrapper itlAdWrapper) {
        Logger2.d(TAG, "#showInterstitial ");
        try {
            // A wrong ad class or a failing show() is caught, logged and reported to the unit's
            // listener. trackShow runs only after show() returns.
            InterstitialAd interstitialAd = (InterstitialAd) itlAdWrapper.getAd();
            interstitialAd.show();
            if (itlAdWrapper instanceof LayerAdWrapper) {
                sShowingScreenAdPrefix = ((LayerAdWrapper) itlAdWrapper).getPrefix();
            }
            AdTracker.trackShow(Registry.getContext(), itlAdWrapper, null);
        } catch (Exception e) {
            Log.w("SUnit", "showInterstitial error : " + e.getMessage());
            // On failure, error 9015 goes to the action listener stored for the wrapper's unit id.
            AdCallbackDispatcher.notifyAdFailed(fullScreenAdActionListeners.get(itlAdWrapper.getUnitId()), itlAdWrapper.getUnitId(), new AdError2(9015));
        }
    }

    /**
     * Does the same for RewardAd as showInterstitial does for interstitials. A failed cast or
     * show() reports 9015 to the unit's stored listener. On success, the LayerAdWrapper prefix is
     * recorded before trackShow.
     */
    private static void showRewardAd(AdWrapper rewardAdWrapper) {
        Logger2.d(TAG, "#showRewardAd ");
        try {
            RewardAd rewardAd = (RewardAd) rewardAdWrapper.getAd();
            rewardAd.show();
            if (rewardAdWrapper instanceof LayerAdWrapper) {
                sShowingScreenAdPrefix = ((LayerAdWrapper) rewardAdWrapper).getPrefix();
            }
            AdTracker.trackShow(Registry.getContext(), rewardAdWrapper, null);
        } catch (Exception e) {
            Log.w("SUnit", "showRewardAd error : " + e.getMessage());
            AdCallbackDispatcher.notifyAdFailed(fullScreenAdActionListeners.get(rewardAdWrapper.getUnitId()), rewardAdWrapper.getUnitId(), new AdError2(9015));
        }
    }

    /**
     * A wrapper is legal when it is non-null, loaded and ready, and its ad matches the type: 5
     * needs an InterstitialAd and 15 needs a RewardAd. No wrapper is legal for any other adType,
     * so filtering by one removes every wrapper.
     */
    private static boolean isLegalAdWrapper(AdWrapper adWrapper, int adType) {
        if(adWrapper != null &&
                adWrapper.isLoaded() &&
                adWrapper.isReady()) {
            if (adType == 5 && adWrapper.getAd() instanceof InterstitialAd) {
                return true;
            }

            if (adType == 15 && adWrapper.getAd() instanceof RewardAd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes an id. A null or empty id gives "", "abc" gives "ad:layer_abc", and
     * "ad:layer_abc" is returned as it is, so applying it twice gives the same result.
     */
    private static String getLayerId(@NonNull String adGroupId) {
        String layerId;
        if(TextUtils.isEmpty(adGroupId)) {
            layerId = "";
        } else if(!adGroupId.startsWith(PREFIX_LAYER_ID)) {
            layerId = PREFIX_LAYER_ID + adGroupId;
        } else {
            layerId = adGroupId;
        }
        return layerId;
    }

    /**
     * Prefers the layer source name for LayerAdWrapper instances and uses getSourceName for every
     * other wrapper.
     */
    private static String getAdSourceName(AdWrapper adWrapper) {
        return adWrapper instanceof LayerAdWrapper ? ((LayerAdWrapper) adWrapper).getLayerSourceName() : adWrapper.getSourceName();
    }

    /**
     * Returns true only when three things hold: the last shown prefix equals adSourceName,
     * SdkState.state is 4 or 5, and the configured list (or the default) contains adSourceName.
     * The list check uses String.contains on the whole comma-separated string rather than
     * splitting it.
     */
    public static boolean isSingleInstanceAdSourceShowing(String adSourceName) {
        boolean sdkFrontState = SdkState.state == 4 || SdkState.state == 5;
        boolean showingSingleAdSource = !TextUtils.isEmpty(sShowingScreenAdPrefix) && TextUtils.equals(sShowingScreenAdPrefix, adSourceName);
        boolean isDisplay = false;
        if (showingSingleAdSource) {
            isDisplay = sdkFrontState;
        }
        String singleAdSource = AdConfigStore.getString(Registry.getContext(),
                "single_ad_source", DEFAULT_SINGLE_AD_SOURCE);
        boolean contains = singleAdSource.contains(adSourceName);
        return isDisplay && contains;
    }

    /**
     * This label is used for AdConfig lookups and log lines. actualLoad and statsCheckAdCache
     * repeat the same 5 to "itl", 15 to "rwd", otherwise "unk" mapping inline.
     */
    private static String getLayerLabel(int adType) {
        return adType == 5 ? "itl" : (adType == 15 ? "rwd" : "unk");
    }
}
