/*
 * Persists each portal's config map as a JSON string in the cloud_config preferences, alongside a
 * version and a status per portal. loadAll rebuilds two things: a per-portal PortalCache of
 * versions and keys, and one flat ValueMap of every portal's values. loadValues rebuilds only the
 * flat map, and save writes all three entries for a portal together.
 */
package com.talnero.cloudconfig.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.cloudconfig.PortalConfig;
import com.talnero.common.settings.PrefStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigStore {
    public static final String TABLE_NAME = "cloud_config";

    private PrefStore storage;
    private List<PortalConfig> portals;

    public CloudConfigStore(Context context, List<PortalConfig> pcs) {
        storage = new PrefStore(context, TABLE_NAME);
        portals = pcs;
    }

    /**
     * A JSONException stops the copy, and the partly filled object is still serialized.
     */
    private String toJson(Map<String, Object> values) {
        JSONObject js = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                js.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignore) {
        }
        return js.toString();
    }

    /**
     * For portal ads, the JSON is stored under ads, the version under ads_v, and the status under
     * ads_pv (see statusKey).
     */
    private String versionKey(String portal) {
        return portal + "_v";
    }

    private String statusKey(String portal) {
        return portal + "_pv";
    }

    /**
     * Every value is read back with getString, so values come back as strings; on a parse error,
     * the entries read so far are returned.
     */
    private Map<String, Object> parseJson(String json) {
        Map<String, Object> configs = new HashMap<String, Object>();
        if (TextUtils.isEmpty(json)) {
            return configs;
        }
        try {

            JSONObject jo = new JSONObject(json);
            for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = jo.getString(key);
                configs.put(key, value);
            }
        } catch (Exception e) {
        }
        return configs;
    }

    public Pair<PortalCache, ValueMap> loadAll() {
        PortalCache cache = new PortalCache();
        ValueMap configs = new ValueMap();

        for (PortalConfig pc : portals) {

            String portal = pc.getName();

            String json = storage.getString(portal, null);

            Map<String, Object> map;

            if (TextUtils.isEmpty(json)) {

                map = new HashMap<String, Object>();
            } else {

                map = parseJson(json);
            }

            String version = storage.getString(versionKey(portal));

            cache.update(portal, version, map.keySet());

            // Portals are merged in list order, so a key present in two portals keeps the later
            // portal's value.
            configs.putAll(map);
        }
        return new Pair<PortalCache, ValueMap>(cache, configs);
    }

    public Object getValue(String portal, String key) {
        return getConfigMap(portal).get(key);
    }

    /**
     * Reparses the stored JSON on each call rather than reading from a loaded ValueMap.
     */
    public Map<String, Object> getConfigMap(String portal) {
        String json = storage.getString(portal, null);
        return TextUtils.isEmpty(json) ? new HashMap<String, Object>() : parseJson(json);

    }

    public void save(String portal, Map<String, Object> configs, String version, int status) {
        storage.putString(portal, toJson(configs), false);
        storage.putString(versionKey(portal), version, false);
        storage.putInt(statusKey(portal), status, false);
        storage.apply();
    }

    public ValueMap loadValues() {
        ValueMap configs = new ValueMap();
        try {
            for (PortalConfig pc : portals) {
                String portal = pc.getName();
                String json = storage.getString(portal, null);
                Map<String, Object> map = TextUtils.isEmpty(json) ? new HashMap<String, Object>() : parseJson(json);
                configs.putAll(map);
            }
        } catch (Throwable ignore) {

        }
        return configs;
    }

    public String getPortalVersionValue(String portal) {
        // Returns -1 as text when no status has been stored for the portal.
        return storage.getString(statusKey(portal), "-1");
    }

    public void clearPortalVersion(String portal){
         storage.putLong(statusKey(portal), -1L);
    }
}
