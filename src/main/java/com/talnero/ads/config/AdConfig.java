/*
 * Reads the ad settings kept in AdConfigStore and turns them into typed answers, falling back to a
 * caller's or built-in default when an entry is missing or does not parse. Most entries are JSON
 * text under fixed keys, and much of it sits as sub-objects inside the ad_loader_config entry. The
 * abstract class leaves layer loading, cached layer info, fallback layer ids and several policy
 * checks to subclasses. getLayerInfo reads the stored layer JSON and hands off to loadLayerInfo
 * when there is none. Apart from the per-instance set of disabled ad types, each call reads and
 * parses the stored string again, so a config change is seen on the next call.
 */
package com.talnero.ads.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.talnero.ads.AdDefaultPolicy;
import com.talnero.common.util.Registry;
import com.talnero.ads.LayerJsonStore;
import com.talnero.ads.ad.FeedIdUtils;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.request.RequestConfig;
import com.talnero.ads.store.AdConfigStore;
import com.talnero.ads.sharemob.AdshonorPlacement.PlacementType;
import com.talnero.ads.sharemob.views.JSSMAdView;
import com.talnero.ads.layer.LayerInfo;
import com.talnero.common.settings.Logger2;
import com.talnero.location.util.LocationUtils;
import extension.ad.layer.SdkState;
import extension.ad.source.AdshonorData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdConfig implements AdLoaderConfig {
    private static final String LOG_TAG = "AD.Config";

    /**
     * Keys of entries in AdConfigStore. Some hold a scalar that is read directly with getBoolean
     * or getLong, and others hold JSON text that the methods below parse.
     */
    private static final String LAYER_IDS_KEY = "ad_layer_ids";
    private static final String DISABLE_TYPE_KEY = "ad_disable_type";
    /**
     * Holds a JSON object that maps an ad type to its cache expiry value; getExpiredTime reads it.
     */
    public static final String EXPIRED_KEY = "ad_expired";
    private static final String FORBIDDEN_STATS_RESULT_KEY = "forbidden_stats_result";
    private static final String FORBIDDEN_STATS_IMP_KEY = "forbidden_stats_imp";
    private static final String ADCS_CONFIG_KEY = "ad_adcs_config";
    /**
     * Holds the main loader JSON object. Many static getters below look up top-level fields in it
     * or sub-objects such as backload, request_config, parallel_count and auto_load.
     */
    public static final String LOADER_CONFIG_KEY = "ad_loader_config";
    private static final String CLICK_AREA_KEY = "ads_click_area";
    private static final String APPEND_LAYER_IDS_KEY = "ad_append_layer_ids";
    private static final String REFRESH_DURATION_KEY = "ads_refresh_duration";
    private static final String REFRESH_ENABLE_KEY = "ads_refresh_enable";
    private static final String PRELOAD_AFTER_SHOWN_KEY = "ads_preload_after_shown";
    private static final String PRELOAD_AFTER_SHOWN_JSTAG_CPT_KEY = "ads_preload_after_shown_jstag_cpt";
    private static final String ADVANCE_ENABLE_KEY = "ads_advance_enable";
    private static final String ADVANCED_IDS_KEY = "ad_advanced_ids";
    private static final String DOWNLOAD_ACTION_ENABLE_KEY = "download_action_enable";
    private static final String DOWNLOAD_FORCE_GP_KEY = "download_force_gp";
    private static final String ROCKET_TIME_CONFIG_KEY = "ad_connect_front_rocket_time_config";
    private static final String DOWNLOAD_CONFIG_KEY = "ad_download_config";
    private static final String DESERIALIZATION_CONFIG_KEY = "ad_deserialization_config";
    public static final String SMARTLINK_INFO_KEY = "smartlink_info";
    public static final String TRANS_OFFLINE_INFO_KEY = "trans_offline_info";
    public static final String CACHE_REAL_TIME_MAX_PRICE_ENABLE_KEY = "ad_cache_real_time_max_price_enable";
    private static final String ADMOB_MIN_PRICE_CONCURRENT_ENABLE_KEY = "admob_min_price_concurrent_enable";
    public static final String SDK_CACHE_RTB_ENABLE_KEY = "ad_sdk_cache_rtb_enable";
    public static final String SDK_DELAY_CHECK_PERMISSION_TIME_KEY = "ad_sdk_delay_check_permission_time";
    static final String GP_CHANNEL_FORCED_ENABLE_KEY = "ad_source_gp_channel_forced_enable";

    /**
     * AD_MEDIATION_CONFIG_KEY and PUNISHMENT_COEFFICIENT_KEY are store keys of their own. The
     * other keys in this group are field names inside the ad_loader_config JSON.
     */
    protected static final String AD_MEDIATION_CONFIG_KEY = "ad_mediation_config";
    protected static final String CACHE_WAIT_TIME_RANGE_KEY = "cache_wait_time_range";
    protected static final String PUNISHMENT_TIME_RANGE_KEY = "punishment_time_range";
    protected static final String PUNISHMENT_COEFFICIENT_KEY = "ad_source_punishment_coefficient";
    protected static final String FORCE_PRELOAD_MODE_KEY = "force_preload_mode";
    protected static final String PRELOAD_MODE_KEY  = "preload_mode";
    protected static final String PRELOAD_SEQUENCE_KEY = "preload_sequence";
    protected static final String PARALLEL_COUNT_KEY = "parallel_count";
    protected static final String AUTO_LOAD_KEY = "auto_load";
    protected static final String AUTO_PRELOAD_TIMING_KEY = "auto_preload_timing";


    /**
     * Codes returned by getPreloadStrategy: a stored "true" becomes STRATEGY_CODE_TRUE and a
     * stored "false" becomes STRATEGY_CODE_FALSE. Any other string is returned unchanged.
     */
    public static final String STRATEGY_CODE_TRUE = "1";
    public static final String STRATEGY_CODE_FALSE = "2";
    public static final String STRATEGY_CODE_THIRD = "3";

    /**
     * Cache for getDisableAdTypes, guarded by this instance's monitor. It stays null until the
     * first lookup made while remote config is off, and is not reset afterwards.
     */
    private Set<String> disableAdTypes = null;

    /**
     * Shared map from a layer key to a list of layer ids. getCachedLayerIds reads it while holding
     * the map's own monitor, so that read is serialized with any writer that locks the same
     * object.
     */
    public static final Map<String, List<String>> LAYER_CACHE = new ConcurrentHashMap<>();

    /** The app's context, which the network loaders are built with. */
    @Override
    public Context getContext() {
        return Registry.getContext();
    }

    /**
     * Subclasses decide whether the layer may load, given whether a cache must be used and whether
     * the layer is kept after a load error.
     */
    public abstract boolean shouldLoad(String adLayerId, boolean forceUseCache, boolean userAdLayerWhenLoadError);

    public abstract String getStrategyName(AdRequest request);

    /**
     * Subclass source of layer info. getLayerInfo calls it with the hash-stripped id when the
     * store has no layer JSON or the JSON fails to parse.
     */
    protected abstract LayerInfo loadLayerInfo(String adLayerId);

    /**
     * For subclass overrides it to return the layer ids key.
     */
    protected String getLayerIdsKey() {
        return LAYER_IDS_KEY;
    }

    /**
     * Subclass override it to return fallback layer ids in no layer ids config
     */
    protected abstract List<String> getFallbackLayerIds();

    /**
     * Parses the stored JSON array of extra layer ids. A missing or empty entry gives an empty
     * list. On an error the exception is swallowed and the ids read before it are kept, so the
     * result can be partial.
     */
    private List<String> getAppendLayerIds() {
        List<String> layerIds = new ArrayList<>();
        try {
            String json = AdConfigStore.getString(Registry.getContext(), APPEND_LAYER_IDS_KEY);
            if (TextUtils.isEmpty(json)) {
                return layerIds;
            }
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                layerIds.add(value);
            }
        } catch (Exception e) {
            // ignore
        }
        return layerIds;
    }

    /**
     * Returns the configured layer ids, or getFallbackLayerIds() when the key is absent. Unlike
     * getAppendLayerIds, a parse failure throws away any partial list and logs the error before
     * the fallback is used.
     */
    private List<String> getLayerIds() {
        // getLayerIdsKey() is overridable, so a subclass can point this lookup at its own key
        // without changing the parsing.
        if (!AdConfigStore.hasKey(Registry.getContext(), getLayerIdsKey())) {
            return getFallbackLayerIds();
        }
        try {
            List<String> layerIds = new ArrayList<String>();
            String json = AdConfigStore.getString(Registry.getContext(), getLayerIdsKey());
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                layerIds.add(value);
            }

            return layerIds;
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, "getLayerIds() Json error" + e.getMessage());
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "getLayerIds() error" + e.getMessage());
        }

        return getFallbackLayerIds();
    }

    /**
     * 获取指定layer的配置信息
     */
    public LayerInfo getLayerInfo(String adLayerId) {
        // 对于带hash的id用来查找配置
        String feedId = FeedIdUtils.stripHashSection(adLayerId);

        // When sharemob sales are on, the stored JSON is parsed only to take its salesPosId. That
        // id is copied onto the object returned by getCachedLayerInfo, and that object is
        // returned. If the JSON is missing or bad, or the cached info cannot be used, the
        // exception is swallowed and the normal path below runs.
        if (com.talnero.ads.sharemob.AdConfig.isSaleEnabledOnSharemob()) {
            try {
                String json = LayerJsonStore.getLayerJson(feedId);
                JSONObject jsonObj = new JSONObject(json);
                Logger2.debug(LOG_TAG, "sale layerId  : " + feedId);
                Logger2.debug(LOG_TAG, "sale json  : " + json);
                // A "pos_id" field picks the two-argument constructor, which also takes the feed
                // id. JSON without it is handed to the one-argument constructor.
                LayerInfo salesLayerInfo = jsonObj.has("pos_id") ?
                        new LayerInfo(jsonObj, feedId) : new LayerInfo(jsonObj);
                LayerInfo salesDefaultLayerInfo = getCachedLayerInfo(feedId);
                salesDefaultLayerInfo.salesPosId = salesLayerInfo.salesPosId;
                Logger2.debug(LOG_TAG, "isUseForceHost: LayerId=" + feedId +
                        " salesDefaultLayerInfo.getStatsInfo=" + salesDefaultLayerInfo.getStatsInfo());
                return salesDefaultLayerInfo;
            } catch (Exception e) {/*ignore*/}
        }

        // With no stored config for the feed, the layer is marked as requested in SdkState before
        // the subclass builds the info.
        if (!LayerJsonStore.hasLayerConfig(feedId)) {
            SdkState.markLayerRequested(feedId);
            return loadLayerInfo(feedId);
        }

        try {
            String json = LayerJsonStore.getLayerJson(feedId);

            JSONObject jsonObj = new JSONObject(json);
            Logger2.debug(LOG_TAG, "layerId  : " + feedId);
            Logger2.debug(LOG_TAG, "json  : " + json);

            // The same constructor choice as the sales path, based on whether "pos_id" is present.
            return jsonObj.has("pos_id") ?
                    new LayerInfo(jsonObj, feedId) : new LayerInfo(jsonObj);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "getLayerInfo error " + e.getMessage());

            // A parse error is logged and falls back to the subclass, so a caller still gets a
            // LayerInfo from loadLayerInfo rather than an exception.
            return loadLayerInfo(feedId);
        }
    }

    /**
     * Returns null when nothing is cached under layerKey.
     */
    @Nullable
    public static List<String> getCachedLayerIds(String layerKey) {
        synchronized (LAYER_CACHE) {
            return LAYER_CACHE.get(layerKey);
        }
    }

    /**
     * Subclass-provided default info for a layer. The sales path in getLayerInfo updates it in
     * place with the sales position id.
     */
    protected abstract LayerInfo getCachedLayerInfo(String adLayerId);

    public abstract boolean isDisabledLayer(String adLayerId);

    /**
     * Builds the set of ad source type names to turn off for each platform that AdPlatformSwitch
     * reports as disabled. The result is empty unless remote config is enabled.
     */
    protected Set<String> getDefaultDisableTypes() {
        Set<String> types = new HashSet<String>();

        if (AdPlatformSwitch.getInstance().isRemoteConfigEnabled()) {
            if (!AdPlatformSwitch.getInstance().isAdmobEnabled()) {
                Logger2.error(LOG_TAG,
                        "getDefaultDisableTypes: add admob disable list");
                types.add("admob");
                types.add("admob-custom");
                types.add("admob-app");
                types.add("admob-content");
                types.add("admobitl");
                types.add("admobrwd");
                types.add("admobbanner");
                types.add(AdshonorData.AD_SOURCE_ADMOB_NATIVE);
                types.add(AdshonorData.AD_SOURCE_ADMOB_INTERSTITIAL_NATIVE);
                types.add(AdshonorData.AD_SOURCE_ADMOBITL_NATIVE);
                types.add(AdshonorData.AD_SOURCE_ADMOB_INTERSTITIAL_MOBFOX);
                types.add(AdshonorData.AD_SOURCE_ADMOB_INTERSTITIAL_TEST);
                types.add(AdshonorData.AD_SOURCE_ADMOB_INTERSTITIAL_GENM);
                types.add(AdshonorData.AD_SOURCE_ADMOB_OTHER);
            }

            if (!AdPlatformSwitch.getInstance().isFbEnabled()) {
                types.add("fb");
                types.add("newfb");
                types.add("fbitl");
                types.add("fbrwd");
                types.add("fbisv");
                types.add("fbnbanner");
                types.add("fbbanner-320x50");
                types.add("fbbanner-300x250");
            }

            if (!AdPlatformSwitch.getInstance().isMopubEnabled()) {
                types.add("mopub");
                types.add("mopubbanner-320x50");
                types.add("mopubitl");
                types.add("mopubrwd");
            }

            // The switch is refreshed only at this point, so the sharemob and layer checks below
            // read the refreshed state. The admob, fb and mopub checks above read the state from
            // before the refresh.
            AdPlatformSwitch.getInstance().refresh();
            if (!AdPlatformSwitch.getInstance().isSharemobEnabled()) {
                types.add("sharemob");
                types.add("sharemob-cache");
                types.add("sharemob-cache-strict");
                types.add("sharemob-jsflash");
                types.add("sharemob-jscard");
                types.add("sharemob-jscache");
                types.add("sharemob-trans");
                types.add("adshonor");
            }

            if (!AdPlatformSwitch.getInstance().isLayerEnabled()) {
                types.add("layer");
                Logger2.debug(LOG_TAG,
                        "getDefaultDisableTypes: add layer disable list");
            }
        }

        return types;
    }

    /**
     * A true isExtraDisabled() disables every ad type, whatever the set contains. Any exception
     * while building the set makes the answer false, so the type stays enabled.
     */
    public boolean isDisableAdType(String adType) {
        try {
            return getDisableAdTypes().contains(adType) || isExtraDisabled();
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "isDisableAdType error " + e.getMessage());
            return false;
        }
    }

    /**
     * Hook for subclasses that can disable all ad types at once. The base class disables none.
     */
    protected boolean isExtraDisabled() {
        return false;
    }

    /**
     * With remote config on, the set is rebuilt from the platform switches on every call and is
     * not cached. Otherwise it is built once from the stored array, or from the defaults, and
     * reused.
     */
    private Set<String> getDisableAdTypes() {
        synchronized (this) {
            if (AdPlatformSwitch.getInstance().isRemoteConfigEnabled()) {
                return getDefaultDisableTypes();
            }

            if (null != disableAdTypes) {
                return disableAdTypes;
            }

            // When remote config is off, getDefaultDisableTypes returns an empty set unless the
            // switch flips between the two checks. So a missing key usually caches an empty set.
            if (!AdConfigStore.hasKey(Registry.getContext(), DISABLE_TYPE_KEY)) {
                disableAdTypes = getDefaultDisableTypes();
                return disableAdTypes;
            }

            // The field is replaced before parsing so that values from an earlier call never mix
            // in. If parsing fails part way, the partial set is replaced by the defaults.
            disableAdTypes = new HashSet<String>();

            try {
                String json = AdConfigStore.getString(Registry.getContext(), DISABLE_TYPE_KEY);
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = jsonArray.getString(i);
                    disableAdTypes.add(value);
                }
            } catch (Exception e) {
                disableAdTypes = getDefaultDisableTypes();
            }

            return disableAdTypes;
        }
    }

    /**
     * 获得指定类型广告的缓存超时时间
     */
    public long getExpiredTime(String adType, long defValue) {
        // Looks up adType in a stored JSON object. For example, {"admob":3600000} gives 3600000
        // for "admob" and defValue for any other type. A missing entry, bad JSON or a non-numeric
        // value also gives defValue.
        if (!AdConfigStore.hasKey(Registry.getContext(), EXPIRED_KEY)) {
            return defValue;
        }
        try {
            String json = AdConfigStore.getString(Registry.getContext(), EXPIRED_KEY);
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has(adType)) {
                return jsonObj.getLong(adType);
            }
        } catch (Exception ignore) {}

        return defValue;
    }

    /**
     * Defaults to true when unset, while the impression flag below defaults to false.
     */
    public static boolean isForbiddenStatsResult() {
        return AdConfigStore.getBoolean(Registry.getContext(),
                FORBIDDEN_STATS_RESULT_KEY, true);
    }

    public static boolean isForbiddenStatsImp() {
        return AdConfigStore.getBoolean(Registry.getContext(),
                FORBIDDEN_STATS_IMP_KEY, false);
    }

    /**
     * The presence of the adcs config entry only gates this check. The flag itself is the separate
     * store key "beyla_enable", which defaults to true. Without the gate entry the method returns
     * true whatever that flag holds.
     */
    public static boolean isBeylaEnabled() {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return true;
        }

        return AdConfigStore.getBoolean(Registry.getContext(), "beyla_enable", true);
    }

    /**
     * Same gating as isBeylaEnabled: the "adcs_enable" value counts only while the adcs config
     * entry exists.
     */
    public static boolean isAdcsEnabled() {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return true;
        }

        return AdConfigStore.getBoolean(Registry.getContext(), "adcs_enable", true);
    }

    /**
     * The upload limit and interval getters below share one rule. Each returns defVal unless the
     * adcs config entry exists, and then reads its own flat store key, again with defVal as the
     * fallback.
     */
    public static int getMaxUploadEvents(int defVal) {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return defVal;
        }

        return AdConfigStore.getInt(Registry.getContext(), "max_upload_events", defVal);
    }

    public static int getMaxUploadTimes(int defVal) {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return defVal;
        }

        return AdConfigStore.getInt(Registry.getContext(), "max_upload_times", defVal);
    }

    public static int getDefUploadInterval(int defVal) {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return defVal;
        }

        return AdConfigStore.getInt(Registry.getContext(), "def_upload_interval", defVal);
    }

    public static int getMinUploadInterval(int defVal) {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return defVal;
        }

        return AdConfigStore.getInt(Registry.getContext(), "min_upload_interval", defVal);
    }

    public static int getMedUploadInterval(int defVal) {
        if (!AdConfigStore.hasKey(Registry.getContext(), ADCS_CONFIG_KEY)) {
            return defVal;
        }

        return AdConfigStore.getInt(Registry.getContext(), "med_upload_interval", defVal);
    }

    /**
     * Reads backload.screen_on_sync from the loader JSON. For example,
     * {"backload":{"screen_on_sync":false}} gives false. A missing backload object or field, or
     * bad JSON, gives defVal.
     */
    public static boolean isScreenOnSync(boolean defVal) {
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (CloseUtils.isEmpty(json)) {
            return defVal;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("backload")) {
                return defVal;
            }

            JSONObject backLoad = jsonObject.getJSONObject("backload");
            if (!backLoad.has("screen_on_sync")) {
                return defVal;
            }

            return backLoad.getBoolean("screen_on_sync");
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * Same lookup as isScreenOnSync, but for backload.screen_off_sync.
     */
    public static boolean isScreenOffSync(boolean defVal) {
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (TextUtils.isEmpty(json)) {
            return defVal;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (!jsonObject.has("backload")) {
                return defVal;
            }

            JSONObject backLoad = jsonObject.getJSONObject("backload");

            if (!backLoad.has("screen_off_sync")) {
                return defVal;
            }

            return backLoad.getBoolean("screen_off_sync");
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * 获取点击区域配置
     */
    public static int getClickArea(String adType, String adSubType) {
        // The result is resolved in three steps, each one overriding the last: the built-in 3,
        // then the value stored under adType, then the value under adSubType inside the
        // "<adType>_s" object. For example, with {"admob":2,"admob_s":{"video":5}}, admob/video
        // gives 5, admob/banner gives 2, and any other type gives 3.
        int defSize = 3;
        String json = AdConfigStore.getString(Registry.getContext(), CLICK_AREA_KEY);

        if (TextUtils.isEmpty(json)) {
            return defSize;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int clickArea = jsonObject.optInt(adType, defSize);
            String subTypeKey = adType + "_s";

            if (jsonObject.has(subTypeKey)) {
                JSONObject subTypeObject = jsonObject.getJSONObject(subTypeKey);
                clickArea = subTypeObject.optInt(adSubType, clickArea);
            }

            return clickArea;
        } catch (Exception e) {
            return defSize;
        }
    }

    /**
     * 获取展现后加载时间间隔配置
     */
    public static long getLoadAfterShown(String adType, long def) {
        // A per-type value in load_after_showns wins over the global load_after_shown. For
        // example, {"load_after_showns":{"fb":0},"load_after_shown":5000} gives 0 for "fb" and
        // 5000 for other types. With neither field set, the result is def.
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (TextUtils.isEmpty(json)) {
            return def;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            //如果存在配置load_after_showns，则优先按该平台配置来加载广告
            if (jsonObject.has("load_after_showns")) {
                JSONObject subObject = jsonObject.getJSONObject("load_after_showns");

                if (subObject.has(adType)) {
                    return subObject.getLong(adType);
                }
            }

            if (jsonObject.has("load_after_shown")) {
                return jsonObject.optLong("load_after_shown", def);
            }
        } catch (Exception e) {
            return def;
        }

        return def;
    }

    /**
     * Returns the top-level no_fill_interval, or 0 when the loader config is missing, has no such
     * field or does not parse.
     */
    public static long getNoFillInterval() {
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (TextUtils.isEmpty(json)) {
            return 0;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("no_fill_interval")) {
                return jsonObject.optLong("no_fill_interval", 0);
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }

    /**
     * Reads the "<adType>_isunified" flag from request_config.
     */
    public static boolean isUnifiedRequest(String adType, boolean def) {
        // The field looked up is "<adType>_isunified", so "admob" reads "admob_isunified". A
        // missing field, a non-boolean value or bad JSON gives def.
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (TextUtils.isEmpty(json)) {
            return def;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("request_config")) {
                JSONObject subObject = jsonObject.getJSONObject("request_config");

                String keyName = adType + "_isunified";
                if (subObject.has(keyName)) {
                    return subObject.getBoolean(keyName);
                }
            }
        } catch (Exception e) {
            return def;
        }

        return def;
    }

    /**
     * 获取请求的开关和数量
     */
    public static RequestConfig getRequestConfig(String adType, boolean def, int count) {
        // Starts from the caller's def and count and overrides each from request_config fields
        // named "<adType>_count" and "<adType>_enable". A "<adType>_timeout_running" field
        // switches to the three-argument RequestConfig that carries the timeout.
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (TextUtils.isEmpty(json)) {
            return new RequestConfig(def, count);
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("request_config")) {
                JSONObject subObject = jsonObject.getJSONObject("request_config");

                String keyCountName = adType + "_count";
                if (subObject.has(keyCountName)) {
                    count = subObject.getInt(keyCountName);
                }
                String keyEnableName = adType + "_enable";
                if (subObject.has(keyEnableName)) {
                    def = subObject.getBoolean(keyEnableName);
                }
                String keyTimeoutName = adType + "_timeout_running";
                if (subObject.has(keyTimeoutName)) {
                    long timeOut = subObject.getLong(keyTimeoutName);
                    return new RequestConfig(def, count, timeOut);
                }
            }
        } catch (Exception e) {
            // def and count are reassigned as fields are read. So if, say, "_count" parses but
            // "_enable" is not a boolean, the result keeps the new count with the caller's def.
            return new RequestConfig(def, count);
        }

        return new RequestConfig(def, count);
    }

    /**
     * Subclass overrides it to return default refresh duration value.
     */
    public Long getDefaultRefreshDuration(String adLayerId) {
        // Base default of 0; subclasses override it per layer.
        return Long.parseLong("0");
    }

    /**
     * 获取广告自动刷新时间间隔
     *
     * @return Long.MAX_VALUE if the layer id is empty or refresh isn't enabled, else the configured value
     */
    public static Long getRefreshDuration(String adLayerId) {
        // Long.MAX_VALUE marks a layer that does not refresh, because the id is empty or refresh
        // is not enabled for it.
        if (TextUtils.isEmpty(adLayerId) || !isRefreshEnabled(adLayerId)) {
            return Long.MAX_VALUE;
        }

        // 对于带hash的id用来查找配置
        String feedId = FeedIdUtils.stripHashSection(adLayerId);

        try {
            // The stored JSON object is keyed by hash-stripped feed id. getLong throws when the
            // feed id is missing or not numeric, and the catch then falls back to AdDefaultPolicy.
            String json = AdConfigStore.getString(Registry.getContext(), REFRESH_DURATION_KEY);
            if (TextUtils.isEmpty(json)) {
                return AdDefaultPolicy.getInstance().getDefaultRefreshDuration(feedId);
            }

            return new JSONObject(json).getLong(feedId);
        } catch (Exception ignore) {}


        return AdDefaultPolicy.getInstance().getDefaultRefreshDuration(feedId);
    }

    /**
     * 是否允许广告自动刷新
     */
    public static boolean isRefreshEnabled(String adLayerId) {
        // A stored array can only add layers. A feed id found in it (case-insensitive) returns
        // true, and any other id still falls back to AdDefaultPolicy rather than being refused. An
        // empty entry or bad JSON also goes to the policy default.
        if (TextUtils.isEmpty(adLayerId)) {
            return false;
        }

        // 对于带hash的id用来查找配置
        String feedId = FeedIdUtils.stripHashSection(adLayerId);

        try {
            String json = AdConfigStore.getString(Registry.getContext(), REFRESH_ENABLE_KEY);
            if (TextUtils.isEmpty(json)) {
                return AdDefaultPolicy.getInstance().isDefaultRefreshEnabled(feedId);
            }

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                if (feedId.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        } catch (Exception ignore) {}

        return AdDefaultPolicy.getInstance().isDefaultRefreshEnabled(feedId);
    }

    /**
     * 是否开启了提前加载逻辑
     */
    public static boolean isAdvanceEnabled(String adLayerId) {
        // Same rule as isRefreshEnabled, using the advance list: membership forces true, and
        // anything else defers to AdDefaultPolicy.
        if (TextUtils.isEmpty(adLayerId)) {
            return false;
        }

        // 对于带hash的id用来查找配置
        String feedId = FeedIdUtils.stripHashSection(adLayerId);

        try {
            String json = AdConfigStore.getString(Registry.getContext(), ADVANCE_ENABLE_KEY);
            if (TextUtils.isEmpty(json)) {
                return AdDefaultPolicy.getInstance().isDefaultAdvanceEnabled(feedId);
            }

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                if (feedId.equalsIgnoreCase(value)) {
                    return true;
                }
            }

        } catch (Exception ignore) {}

        return AdDefaultPolicy.getInstance().isDefaultAdvanceEnabled(feedId);
    }

    /**
     * Only an empty entry defers to AdDefaultPolicy. Once an array is stored, a feed id that is
     * not in it, or bad JSON, gives false rather than the policy default.
     */
    public static Boolean isPreloadAfterShown(String adLayerId) {
        try {
            if (TextUtils.isEmpty(adLayerId)) {
                return false;
            }
            // 对于带hash的id用来查找配置
            String feedId = FeedIdUtils.stripHashSection(adLayerId);
            String json = AdConfigStore.getString(Registry.getContext(), PRELOAD_AFTER_SHOWN_KEY);
            if (TextUtils.isEmpty(json)) {
                return AdDefaultPolicy.getInstance().isDefaultPreloadAfterShown(feedId);
            }
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                if (feedId.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        } catch (Exception e) {
            /* ignore */
        }
        return false;
    }

    /**
     * True only when the wrapped ad is a JSSMAdView that is a JS tag, or whose layer is a CPT
     * placement. isNotJsTagCpt must also be false, which requires the feed id to appear in the
     * jstag_cpt list.
     */
    public static Boolean isPreloadAfterShownForView(String adLayerId, AdWrapper adWrapper) {
        return null != adWrapper && adWrapper.getAd() instanceof JSSMAdView
                && (((JSSMAdView) adWrapper.getAd()).isJsTag() ||
                PlacementType.CPT == com.talnero.ads.sharemob.AdConfig.getPlacementType(adLayerId))
                && !isNotJsTagCpt(adLayerId);
    }

    /**
     * Returns false only when the hash-stripped id appears in the stored array (case-insensitive).
     * An empty id, no entry or bad JSON all give true, which blocks preloading in
     * isPreloadAfterShownForView.
     */
    private static Boolean isNotJsTagCpt(String adLayerId) {
        try {
            if (TextUtils.isEmpty(adLayerId)) {
                return true;
            }
            String feedId = FeedIdUtils.stripHashSection(adLayerId);
            String json = AdConfigStore.getString(Registry.getContext(), PRELOAD_AFTER_SHOWN_JSTAG_CPT_KEY);
            if (TextUtils.isEmpty(json)) {
                return true;
            }
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                if (feedId.equalsIgnoreCase(value)) {
                    return false;
                }
            }
        } catch (Exception e) {
            /* ignore */
        }
        return true;
    }

    /**
     * A missing promotion config, a missing field or bad JSON all give Integer.MAX_VALUE.
     */
    public static int getAutoTransCount() {
        try {
            String json = AdConfigStore.getString(Registry.getContext(), "ad_promotion_config");
            if (TextUtils.isEmpty(json)) {
                return Integer.MAX_VALUE;
            }
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optInt("auto_trans_cnt", Integer.MAX_VALUE);
        } catch (Exception ignore) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Same promotion config entry as getAutoTransCount, but this count falls back to 0.
     */
    public static int getSupplementAutoTransCount() {
        try {
            String json = AdConfigStore.getString(Registry.getContext(), "ad_promotion_config");
            if (TextUtils.isEmpty(json)) {
                return 0;
            }
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optInt("supplement_auto_trans_cnt", 0);
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Whether the layer matches the advanced load ids configured in ad_mediation_config.
     */
    public static boolean isAdvancedLoadLayer(String adLayerId) {
        // An empty id never matches. A missing mediation config or an empty advanced_ids value
        // accepts every layer.
        if (TextUtils.isEmpty(adLayerId)) {
            return false;
        }
        String json = AdConfigStore.getString(Registry.getContext(), AD_MEDIATION_CONFIG_KEY);
        if (TextUtils.isEmpty(json)) {
            // 若无配置id,则全量支持
            return true;
        }
        String advancedIdsJson = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            advancedIdsJson = jsonObject.optString(ADVANCED_IDS_KEY, "");
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, "#isAdvancedLoadLayer: parse json e = " + e);
        }
        if (TextUtils.isEmpty(advancedIdsJson)) {
            // 若无配置id,则全量支持
            return true;
        }
        // support *
        Pattern pt = null;
        try {
            // Each "*" becomes ".*" and the whole id must match. For example, "home_*" becomes
            // "home_.*", which matches "home_feed" but not "x_home_feed". If the pattern cannot
            // compile, a plain substring check on the raw value is used instead.
            pt = Pattern.compile(advancedIdsJson.replace("*", ".*"));
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "#isAdvancedLoadLayer: gen Pattern e = " + e);
        }
        // 对于带hash的id用来查找配置
        String feedId = FeedIdUtils.stripHashSection(adLayerId);
        // When the stripped id parses into a pair with a non-empty second part, only that second
        // part is matched against the pattern.
        Pair<String, String> spaceIdAndFeedId = FeedIdUtils.parseFeedPair(feedId);
        if (null != spaceIdAndFeedId && !TextUtils.isEmpty(spaceIdAndFeedId.second)) {
            feedId = spaceIdAndFeedId.second;
        }

        boolean result = null != pt ? pt.matcher(feedId).matches() : advancedIdsJson.contains(feedId);
        Logger2.debug(LOG_TAG, "#isAdvancedLoadLayer: [%s] isAdvancedLoadLayer = %s", adLayerId, result);
        return result;
    }

    /**
     * 是否预初始化admob
     */
    public static boolean isPreinitAdmob() {
        // Without config, the default is to pre-initialize only while location is turned off. The
        // "preinit_admob" field overrides that.
        boolean defValue = !LocationUtils.isLocationEnabled();

        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (CloseUtils.isEmpty(json)) {
            return defValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optBoolean("preinit_admob", defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Defaults to true when the loader config is absent, has no "fallback_fb" field or does not
     * parse.
     */
    public static boolean isFallbackFb() {
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (CloseUtils.isEmpty(json)) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optBoolean("fallback_fb", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 是否预初始化fan
     */
    public static boolean isPreinitFan() {
        // Same rule as isPreinitAdmob, using the "preinit_fan" field.
        boolean defValue = !LocationUtils.isLocationEnabled();

        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (CloseUtils.isEmpty(json)) {
            return defValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optBoolean("preinit_fan", defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 是否预初始化mopub
     */
    public static boolean isPreinitMopub() {
        // Same rule as isPreinitAdmob, using the "preinit_mopub" field.
        boolean defValue = !LocationUtils.isLocationEnabled();

        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (CloseUtils.isEmpty(json)) {
            return defValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optBoolean("preinit_mopub", defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Off unless the loader config sets "no_net_load_admob" to true.
     */
    public static boolean isNoNetLoadAdmob() {
        String json = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);

        if (CloseUtils.isEmpty(json)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optBoolean("no_net_load_admob", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * These three are plain scalar reads from the store with the caller's default.
     */
    public static long getConnectFrontRocketTime(long defValue) {
        return AdConfigStore.getLong(Registry.getContext(), ROCKET_TIME_CONFIG_KEY, defValue);
    }

    public static boolean isDownloadActionEnable(boolean defValue) {
        return AdConfigStore.getBoolean(Registry.getContext(), DOWNLOAD_ACTION_ENABLE_KEY, defValue);
    }

    public static boolean isDownloadForceGp(boolean defValue) {
        return AdConfigStore.getBoolean(Registry.getContext(), DOWNLOAD_FORCE_GP_KEY, defValue);
    }

    /**
     * 缓存里实时比较价格高低开关
     */
    public static boolean isCacheRealTimeMaxPriceEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), CACHE_REAL_TIME_MAX_PRICE_ENABLE_KEY, true);
    }

    /**
     * 即使不支持rtb，是否也缓存在sdk内部排序
     */
    public static boolean isSdkCacheRtbEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), SDK_CACHE_RTB_ENABLE_KEY, false);
    }

    /**
     * Delay before checking permissions, 30000 by default.
     */
    public static long getSdkDelayCheckPermissionTime() {
        return AdConfigStore.getLong(Registry.getContext(), SDK_DELAY_CHECK_PERMISSION_TIME_KEY, 30 * 1000L);
    }

    /**
     * Returns null when the entry is empty or is not valid JSON, so callers must check for null.
     */
    public static JSONObject getDeserializationConfig() {
        String strConfig = AdConfigStore.getString(Registry.getContext(), DESERIALIZATION_CONFIG_KEY, "");
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                return new JSONObject(strConfig);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * getInt throws when "retry_count" is absent, so an entry without that field also gives
     * defVal.
     */
    public static int getDownloadRetryCount(int defVal) {
        String strConfig = AdConfigStore.getString(Registry.getContext(), DOWNLOAD_CONFIG_KEY, "");
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(strConfig);
                return jsonObject.getInt("retry_count");
            } catch (Exception e) {
                return defVal;
            }
        }
        return defVal;
    }

    /**
     * As with the retry count, a missing or non-numeric "retry_gap" gives defVal.
     */
    public static long getDownloadRetryGap(long defVal) {
        String strConfig = AdConfigStore.getString(Registry.getContext(), DOWNLOAD_CONFIG_KEY, "");
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(strConfig);
                return jsonObject.getLong("retry_gap");
            } catch (Exception e) {
                return defVal;
            }
        }
        return defVal;
    }

    /**
     * 默认的混缓存加载等待时长配置
     */
    public String getDefaultCacheWaitTimeConfig(String adId, String defValue) {
        // The range is read from the loader config. optString gives JSON text whether
        // cache_wait_time_range is stored as a nested object or as a string, and that text is
        // parsed again below.
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, adId
                    + "#getDefaultCacheWaitTimeConfig: return default because of no " + AD_MEDIATION_CONFIG_KEY
                    + " dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String rangeJson = jsonObject
                    .optString(CACHE_WAIT_TIME_RANGE_KEY, "");
            if (TextUtils.isEmpty(rangeJson)) {
                Logger2.debug(LOG_TAG, adId
                        + "#getDefaultCacheWaitTimeConfig: return default because of no " + CACHE_WAIT_TIME_RANGE_KEY
                        + " dev = " + defValue);
                return defValue;
            }
            // The value under adId wins, then the value under "default", and otherwise defValue.
            // For example, {"p1":"a","default":"b"} gives "a" for p1 and "b" for p2. The stored
            // string is returned without interpretation.
            jsonObject = new JSONObject(rangeJson);
//            如果单独配了该广告位的等待时间
            if (jsonObject.has(adId)) {
                String return_value = jsonObject.getString(adId);
                Logger2.debug(LOG_TAG, adId
                        + "#getDefaultCacheWaitTimeConfig: value from jsonConfig's special adId = " + return_value);
                return return_value;
            } else if (jsonObject.has("default")) {
                String return_value = jsonObject.optString("default");
                Logger2.debug(LOG_TAG, adId
                        + "#getDefaultCacheWaitTimeConfig: value from jsonConfig's default adId = " + defValue);
                return return_value;
            }
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, adId
                    + "#getDefaultCacheWaitTimeConfig: e = " + e);
        }
        Logger2.debug(LOG_TAG, adId
                + "#getDefaultCacheWaitTimeConfig: defValue = " + defValue);
        return defValue;
    }

    /**
     * 默认的惩罚时长配置
     */
    public static String getDefaultPunishmentTimeConfig(String adPlatform, String defValue) {
        // Same lookup as getDefaultCacheWaitTimeConfig, but keyed by platform inside
        // punishment_time_range. An empty platform returns defValue before the store is read.
        if (TextUtils.isEmpty(adPlatform)) {
            Logger2.debug(LOG_TAG,
                    "#getDefaultPunishmentTimeConfig: return default because of adPlatform isNull = " + defValue);
            return defValue;
        }
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, adPlatform
                    + "#getDefaultPunishmentTimeConfig: return default because of no " + AD_MEDIATION_CONFIG_KEY
                    + " dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String rangeJson = jsonObject
                    .optString(PUNISHMENT_TIME_RANGE_KEY, "");
            if (TextUtils.isEmpty(rangeJson)) {
                Logger2.debug(LOG_TAG, adPlatform
                        + "#getDefaultPunishmentTimeConfig: return default because of no " + CACHE_WAIT_TIME_RANGE_KEY
                        + " dev = " + defValue);
                return defValue;
            }
            jsonObject = new JSONObject(rangeJson);
//            如果单独配了该广告位的等待时间
            if (jsonObject.has(adPlatform)) {
                String return_value = jsonObject.getString(adPlatform);
                Logger2.debug(LOG_TAG, adPlatform
                        + "#getDefaultPunishmentTimeConfig: value from jsonConfig's special adId = " + return_value);
                return return_value;
            } else if (jsonObject.has("default")) {
                String return_value = jsonObject.optString("default");
                Logger2.debug(LOG_TAG, adPlatform
                        + "#getDefaultPunishmentTimeConfig: value from jsonConfig's default adId = " + defValue);
                return return_value;
            }
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, adPlatform
                    + "#getDefaultCacheWaitTimeConfig: e = " + e);
        }
        Logger2.debug(LOG_TAG, adPlatform
                + "#getDefaultCacheWaitTimeConfig: defValue = " + defValue);
        return defValue;
    }

    public static double getPunishmentCoefficient(String adPlatform, double defValue) {
        if (TextUtils.isEmpty(adPlatform)) {
            Logger2.debug(LOG_TAG,
                    "#getPunishmentCoefConfig: return default because of adPlatform isNull = " + defValue);
            return defValue;
        }
        // Reads a flat JSON object of its own store key, keyed by platform. There is no "default"
        // fallback here, and a non-numeric value gives defValue through optDouble.
        String jsonStr = AdConfigStore.getString(Registry.getContext(), PUNISHMENT_COEFFICIENT_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, adPlatform
                    + "#getPunishmentCoefConfig: return default because of no " + AD_MEDIATION_CONFIG_KEY
                    + " dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
//            如果单独配了该广告位的惩罚系数
            if (jsonObject.has(adPlatform)) {
                double return_value = jsonObject.optDouble(adPlatform, defValue);
                Logger2.debug(LOG_TAG, adPlatform
                        + "#getPunishmentCoefConfig: value from jsonConfig's punishmentCoef = " + return_value);
                return return_value;
            }
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, adPlatform
                    + "#getPunishmentCoefConfig: e = " + e);
        }
        Logger2.debug(LOG_TAG, adPlatform
                + "#getPunishmentCoefConfig: defValue = " + defValue);
        return defValue;
    }

    /**
     * Reads force_preload_mode from ad_loader_config.
     */
    @Deprecated
    public static boolean needForcePreloadAfterFirstLoad(boolean defValue) {
        // Reads the top-level force_preload_mode boolean from the loader config, with defValue
        // when it is unset or unparsable.
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, "#needForcePreloadAfterFirstLoad: return default because of no " + LOADER_CONFIG_KEY
                    + " dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean needForcePreload = jsonObject.optBoolean(FORCE_PRELOAD_MODE_KEY, defValue);
            Logger2.debug(LOG_TAG, "#needForcePreloadAfterFirstLoad: return = " + needForcePreload);
            return needForcePreload;
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, "#needForcePreloadAfterFirstLoad: e = " + e);
        }
        Logger2.debug(LOG_TAG, "#needForcePreloadAfterFirstLoad: defValue = " + defValue);
        return defValue;
    }

    /**
     * preload strategy: "true" maps to "1", "false" maps to "2", other values are returned as is.
     */
    public static String getPreloadStrategy(String defValue) {
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, "#getPreloadStrategy: return default because of no " + LOADER_CONFIG_KEY
                    + " dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A stored "TRUE" becomes "1" and "false" becomes "2" (case-insensitive), while "3" or
            // any other string passes through. A missing field keeps the caller's value, which is
            // then mapped the same way.
            defValue = jsonObject.optString(PRELOAD_MODE_KEY, defValue);
            Logger2.debug(LOG_TAG, "#getPreloadStrategy: preloadMode from config = " + defValue);
            if (defValue.equalsIgnoreCase("true")) {
                defValue = STRATEGY_CODE_TRUE;
            } else if (defValue.equalsIgnoreCase("false")) {
                defValue = STRATEGY_CODE_FALSE;
            }
            Logger2.debug(LOG_TAG, "#getPreloadStrategy: preloadMode = " + defValue);
            return defValue;
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, "#getPreloadStrategy: e = " + e);
        }
        Logger2.debug(LOG_TAG, "#getPreloadStrategy: defValue = " + defValue);
        return defValue;
    }

    /**
     * 每个通道最大并行数量
     * defValue parallel count default value
     */
    public static int getMaxParallelCount(String adType, int defValue) {
        // The parallel_count object is keyed by lower-case ad type. The type is lowered with
        // Locale.US so the result does not depend on the device locale. For example,
        // {"parallel_count":{"admob":2}} gives 2 for "AdMob".
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, "#getMaxParallelCount: return default because of no " + LOADER_CONFIG_KEY
                    + " dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonStr = jsonObject.optString(PARALLEL_COUNT_KEY);
            if (TextUtils.isEmpty(jsonStr)) {
                Logger2.debug(LOG_TAG, "#getMaxParallelCount: return default because of no " + PARALLEL_COUNT_KEY
                        + " dev = " + defValue);
                return defValue;
            }
            jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has(adType.toLowerCase(Locale.US))) {
                defValue = jsonObject.optInt(adType.toLowerCase(Locale.US), defValue);
            }
            Logger2.debug(LOG_TAG, "#getMaxParallelCount: return = " + defValue);
            return defValue;
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, "#getMaxParallelCount: e = " + e);
        }
        Logger2.debug(LOG_TAG, "#getMaxParallelCount: defValue = " + defValue);
        return defValue;
    }

    /**
     * Reads auto_load.<adType> as a boolean. A missing auto_load object or field gives defValue.
     */
    public static boolean needAutoLoad(String adType, boolean defValue) {
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, adType + "#needAutoLoad: return default because of no " + LOADER_CONFIG_KEY
                    + " defValue = " + defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonStr = jsonObject.optString(AUTO_LOAD_KEY);
            if (TextUtils.isEmpty(jsonStr)) {
                Logger2.debug(LOG_TAG, adType + "#needAutoLoad: return default because of no config of "
                        + AUTO_LOAD_KEY + "; defValue = " + defValue);
                return defValue;
            }
            jsonObject = new JSONObject(jsonStr);
            defValue = jsonObject.optBoolean(adType, defValue);
            Logger2.debug(LOG_TAG, adType + "#needAutoLoad: return = " + defValue);
            return defValue;
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, adType + "#needAutoLoad: e = " + e);
        }
        Logger2.debug(LOG_TAG, adType + "#needAutoLoad: defValue = " + defValue);
        return defValue;
    }

    /**
     * Goes from auto_load to auto_preload_timing to the string stored under adType, and returns
     * whether that string contains timing. The match is a substring match, so "start" also matches
     * "restart".
     */
    public static boolean needAutoPreloadAtSpecialTiming(String adType, String timing, boolean defValue) {
        if (TextUtils.isEmpty(timing)) {
            Logger2.debug(LOG_TAG, "#needAutoPreloadAtSpecialTiming: return defValue[%s] because of timing isEmpty", defValue);
            return defValue;
        }
        String jsonStr = AdConfigStore.getString(Registry.getContext(), LOADER_CONFIG_KEY);
        if (CloseUtils.isEmpty(jsonStr)) {
            Logger2.debug(LOG_TAG, "#needAutoPreloadAtSpecialTiming: return defValue[%s] because of no " + LOADER_CONFIG_KEY,
                    defValue);
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonStr = jsonObject.optString(AUTO_LOAD_KEY);
            if (TextUtils.isEmpty(jsonStr)) {
                Logger2.debug(LOG_TAG, "#needAutoPreloadAtSpecialTiming: return defValue[%s] because of no config of "
                        + AUTO_LOAD_KEY, defValue);
                return defValue;
            }
            jsonObject = new JSONObject(jsonStr);
            // A missing auto_preload_timing yields "", which fails to parse as an object, so the
            // catch keeps defValue. Once that object exists, an ad type that is not in it yields
            // "" and returns false rather than defValue.
            jsonStr = jsonObject.optString(AUTO_PRELOAD_TIMING_KEY);
            jsonObject = new JSONObject(jsonStr);
            jsonStr = jsonObject.optString(adType, "");
            defValue = jsonStr.contains(timing);
            Logger2.debug(LOG_TAG, "#needAutoPreloadAtSpecialTiming: return = " + defValue);
        } catch (JSONException e) {
            Logger2.error(LOG_TAG, "#needAutoPreloadAtSpecialTiming: e = " + e);
            Logger2.debug(LOG_TAG,
                    "#needAutoPreloadAtSpecialTiming: adType = " + adType + " timing = " + timing
                            + " defValue = " + defValue
            );
        }

        return defValue;
    }

    /**
     * Policy hooks for subclasses. The base class blocks no layer, preload or fallback.
     */
    public boolean isLayerBlocked(String adLayerId) {
        return false;
    }

    public boolean isPreloadBlocked(String adLayerId) {
        return false;
    }

    public boolean isFallbackBlocked(String adLayerId) {
        return false;
    }

    public abstract boolean isSdkEnabled();

    /**
     * Defaults to true when the store has no value for this flag.
     */
    public static boolean isAdmobMinPriceConcurrentEnabled() {
        return AdConfigStore.getBoolean(Registry.getContext(), ADMOB_MIN_PRICE_CONCURRENT_ENABLE_KEY, true);
    }
}
