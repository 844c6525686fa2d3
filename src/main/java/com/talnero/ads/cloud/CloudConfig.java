/*
 * Reads the ad layer config, the game ad response, app keys and space mappings from the values
 * CloudManager stores. While no remote game_ad is stored, it falls back to a layer file bundled in
 * the app assets. init loads that asset off the main thread and then rebuilds
 * AdConfig.LAYER_CACHE, a map from ad_type to its pos_ids, which cacheLayerIds also refreshes
 * after each sync. The layer config is a JSON array whose entries carry pos_id and ad_type, and a
 * lookup key matches an entry when the key contains that entry's pos_id. Space mappings are parsed
 * from the space_map field of the game ad JSON into a static map that getMappingSpace reads under
 * its lock.
 */
package com.talnero.ads.cloud;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;

import com.talnero.ads.config.AdConfig;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.settings.Logger2;

import cloudsdk.core.mapping.SpaceMapping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {

    private static final String TAG = "AD.CloudConfig";

    /**
     * The config store the host hands the ad SDK: values read by key, and written per portal.
     */
    public interface Provider {
        void updateConfig(Context context, String portal, String key, String value);

        boolean hasConfig(Context context, String key);

        String getString(Context context, String key, String defValue);

        int getInt(Context context, String key, int defValue);

        long getLong(Context context, String key, long defValue);

        boolean getBoolean(Context context, String key, boolean defValue);

        Map<String, Object> getConfigMap(String portal);
    }
    /**
     * Raw text of the bundled layer asset. It stays empty until loadDefaultLayer reads it and is
     * used only when no remote layer_config is stored.
     */
    private static String defaultLayer = "";
    /**
     * Maps an original space id to its mapping. It is guarded by its own monitor and replaced as a
     * whole by parseUnitIdMapping.
     */
    private static final HashMap<String, SpaceMapping> spaceMappings = new HashMap<>();

    /**
     * True when any entry's pos_id is a substring of key; for example, key "main_feed_2" matches
     * pos_id "feed_2". An empty config or a parse error (which is logged) gives false.
     */
    public static boolean hasLayerConfig(Context context, String key) {
        String layerConfig = getLayerConfigJson();
        if (!TextUtils.isEmpty(layerConfig)) {

            try {
                JSONArray array = new JSONArray(layerConfig);
                for (int i = 0; i < array.length(); i++) {
                    String posId = array.getJSONObject(i).optString("pos_id");
                    if (!TextUtils.isEmpty(posId) && key.contains(posId)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                Logger2.error(TAG, "#hasLayerConfig key = " + key + "; e = " + e);
            }
        }
        return false;
    }

    /**
     * Returns the JSON text of the first matching entry, so array order decides between
     * overlapping pos_ids such as "feed" and "feed_2". Returns an empty string when nothing
     * matches or parsing fails.
     */
    public static String getLayerConfig(String key){
        String layerConfig =getLayerConfigJson();
        if (!TextUtils.isEmpty(layerConfig)){
            try {
                JSONArray array = new JSONArray(layerConfig);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    String posId = temp.optString("pos_id");
                    if (!TextUtils.isEmpty(posId) && key.contains(posId)) {
                        return temp.toString();
                    }
                }
            } catch (JSONException e) {
                Logger2.error(TAG, "#getLayerConfig key = " + key + "; e = " + e);
            }
        }
        return "";
    }

    public static String getGameAd() {
        return CloudManager.getInstance().getStringOrDefault("game_ad", "");
    }

    public static boolean hasGameAd() {
        // getString returns an empty string before CloudManager.init, so this stays false until
        // the store is set.
        return !TextUtils.isEmpty(CloudManager.getInstance().getString("game_ad"));
    }

    /**
     * Groups pos_ids by ad_type; for example, [{pos_id:a,ad_type:x},{pos_id:b,ad_type:x}] gives
     * {x=[a,b]}. Entries lacking either field are skipped. An empty or broken config throws into
     * the catch, which returns the groups built before the failure, possibly none.
     */
    public static Map<String, List<String>> getLayerIdMap() {
        Map<String, List<String>> posIdMap = new ConcurrentHashMap<>();
        try {
            String layerJson = getLayerConfigJson();
            JSONArray array = new JSONArray(layerJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                String posId = temp.optString("pos_id");
                String adType = temp.optString("ad_type");
                if (!TextUtils.isEmpty(posId) && !TextUtils.isEmpty(adType)) {
                    List<String> list = posIdMap.get(adType);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(posId);
                    posIdMap.put(adType, list);
                }
            }
        } catch (JSONException e) {
            Logger2.error(TAG, "#getLayerIdMap e = " + e);
        }
        return posIdMap;
    }

    private static String getLayerConfigJson() {
        // Use local config while remote config not ready.
        String content = CloudManager.getInstance().getStringOrDefault("layer_config", "");
        if (TextUtils.isEmpty(content)) {
            // The asset text must be a JSON object holding a layer_config array. Only that array's
            // text is returned, so the result has the same shape as the remote value.
            if (!TextUtils.isEmpty(defaultLayer)
                    && defaultLayer.contains("layer_config")) {
                try {
                    JSONObject obj = new JSONObject(defaultLayer);
                    JSONArray array = obj.optJSONArray("layer_config");
                    content = array.toString();
                } catch (JSONException e) {
                    Logger2.error(TAG, "#getLayerConfig e = " + e);
                }
            }
        }
        return content;
    }

    public static long getUpdateInterval() {
        // Seconds between refreshes. CloudManager.shouldRefresh multiplies this by 1000, so the
        // 1800 default means 30 minutes.
        return CloudManager.getInstance().getLong("update_interval", 1800);
    }

    public static String getConfigVersion() {
        return CloudManager.getInstance().getStringOrDefault("config_version", "");
    }

    public static String getAppKey(String sourceKey) {
        try {
            String appKeysJson = CloudManager.getInstance().getStringOrDefault("omc_app_key", "");
            if (!TextUtils.isEmpty(appKeysJson)) {
                JSONObject json = new JSONObject(appKeysJson);
                // Keys in omc_app_key are looked up in lower case, so "AdMob" reads the "admob"
                // entry. A missing entry yields an empty string from optString.
                return json.optString(sourceKey.toLowerCase(Locale.US));
            }
        } catch (JSONException e) {
            Logger2.error("AD.CloudConfig", "#getAppKeyFromConfig sourceKey = " + sourceKey + "; e = " + e);
        }
        return "";
    }

    public static void init(final Context context) {
        // Asset reading is moved off the main thread. On any other thread it runs inline and is
        // finished when init returns.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            TaskHelper.exec(new TaskHelper.CancellableTask() {
                @Override
                public void execute() throws Exception {
                    loadDefaultLayer(context);
                }

                @Override
                public void callback(Exception orig) {
                }
            });
        } else {
            loadDefaultLayer(context);
        }
    }

    private static void loadDefaultLayer(Context context) {
        // The asset is read only while no game_ad is stored. The cache is rebuilt either way,
        // using the remote layer_config when one is present.
        if (!hasGameAd()) {
            // Local layer config file.
            defaultLayer = readDefaultLayer("default_layer", context);
            Logger2.info(TAG, "DEFAULT_LAYER_JSON: " + defaultLayer);
        }
        cacheLayerIds();
    }

    /** Keeps the pos_ids of each ad type where AdConfig.getCachedLayerIds reads them. */
    public static void cacheLayerIds() {
        Map<String, List<String>> layerIds = getLayerIdMap();
        // The new map is built first and then swapped in under the cache's lock, so readers
        // locking the same object never see it half filled.
        synchronized (AdConfig.LAYER_CACHE) {
            AdConfig.LAYER_CACHE.clear();
            AdConfig.LAYER_CACHE.putAll(layerIds);
        }
    }

    public static boolean isDefaultLayerOnly() {
        // True while no game ad is stored but the asset layer was loaded, meaning layer lookups
        // are served from the bundled file.
        return TextUtils.isEmpty(getGameAd()) && !TextUtils.isEmpty(defaultLayer);
    }

    public static String readDefaultLayer(String defaultConfigName, Context context) {
        StringBuilder result = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            // The name acts as a hint. The first root asset whose name contains it, such as
            // default_layer.json for default_layer, is opened; with no match, the name is opened
            // as given.
            String[] fileNames = am.list("");
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (fileName.contains(defaultConfigName)) {
                        defaultConfigName = fileName;
                        break;
                    }
                }
            }
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(defaultConfigName)))) {
                String line = "";
                while ((line = bf.readLine()) != null) {
                    // Lines are joined without separators, so line breaks in the file are dropped.
                    result.append(line);
                }
            }
        } catch (IOException e) {
            // An IO failure returns whatever was read so far, possibly an empty string.
            Logger2.error(TAG, "#getDefaultLayerJson e = " + e);
        }
        return result.toString();
    }

    public static SpaceMapping getMappingSpace(String originSpaceId) {
        Logger2.debug(TAG, "#getMappingSpace originSpaceId = " + originSpaceId);
        synchronized (spaceMappings) {
            return spaceMappings.get(originSpaceId);
        }
    }

    public static void applyMappingSpace() {
        try {
            String gameAd = CloudConfig.getGameAd();
            if (TextUtils.isEmpty(gameAd)) {
                return;
            }
            // game_ad holds the whole last sync response, so this restores the mappings from
            // storage after CloudManager.init.
            JSONObject gameAdObject = new JSONObject(gameAd);
            parseUnitIdMapping(gameAdObject);

        } catch (JSONException e1) {
            Logger2.debug(TAG, "#getMappingSpace e =" + e1);
        }
    }

    public static void parseUnitIdMapping(JSONObject requestJson) {
        Logger2.debug(TAG, "#parseUnitIdMapping request = " + requestJson);
        if (requestJson == null) {
            return;
        }
        // optString turns a nested space_map object into its JSON text, which is parsed again
        // below.
        String spaceMapJson = requestJson.optString("space_map");
        if (TextUtils.isEmpty(spaceMapJson)) {
            return;
        }
        HashMap<String, SpaceMapping> spaceMappingsInfo = new HashMap<>();
        try {
            JSONObject mappingObject = new JSONObject(spaceMapJson);
            Iterator<String> keys = mappingObject.keys();
            while (keys.hasNext()) {
                String spaceId = keys.next();
                // ad_type, ppid and sid are required. A missing one throws, which aborts the whole
                // parse and leaves the previous mappings in place because the swap below is never
                // reached.
                JSONObject mapping = mappingObject.getJSONObject(spaceId);
                String adType = mapping.getString("ad_type");
                String ppid = mapping.getString("ppid");
                String sid = mapping.getString("sid");
                SpaceMapping spaceMapping = new SpaceMapping(spaceId, ppid, sid, adType);
                Logger2.debug(TAG, "#parseUnitIdMapping spaceMappingInfo =" + spaceMapping);
                // Entries that fail isValid are dropped, with only the debug log above to show
                // them.
                if (spaceMapping.isValid()) {
                    spaceMappingsInfo.put(spaceId, spaceMapping);
                }
            }
            // The map is replaced as a whole, so an empty space_map object clears every mapping.
            synchronized (spaceMappings) {
                spaceMappings.clear();
                spaceMappings.putAll(spaceMappingsInfo);
                Logger2.debug(TAG, "#parseUnitIdMapping spaceMappingInfoHashMap =" + CloudConfig.spaceMappings);
            }
        } catch (JSONException e) {
            Logger2.error(TAG, "#parseUnitIdMapping e = " + e);
        }
    }
}
