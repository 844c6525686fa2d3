/*
 * Static facade for typed config lookups that hands each call to the CloudConfigManager singleton,
 * which owns the values and decides when the fallback applies.
 */
package com.talnero.cloudconfig;

import android.content.Context;

import java.util.Map;

public class CloudConfigReader
{
    /**
     * if can't get value return defaultValue
     *
     * @param key          get the number value key
     * @param defaultValue default value
     * @return value accord to key
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return CloudConfigManager.getInstance().getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return CloudConfigManager.getInstance().getLong(key, defaultValue);
    }

    /**
     * Unlike the typed getters, this method and isEnabled take a portal name rather than a config
     * key, and return that portal's whole map or its enabled state.
     */
    public static Map<String, Object> getAllValues(String portal) {
        return CloudConfigManager.getInstance().getConfigMap(portal);
    }

    public static boolean isEnabled(Context context, String portal) {
        return CloudConfigManager.getInstance().isEnabled(portal);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return CloudConfigManager.getInstance().getBoolean(key, defaultValue);
    }

    /**
     * Same lookup as getStringWithDefault, but with the fallback fixed to the empty string.
     */
    public static String getString(Context context, String key) {
        return CloudConfigManager.getInstance().getString(key, "");
    }

    public static String getStringWithDefault(Context context, String key, String defValue) {
        return CloudConfigManager.getInstance().getString(key, defValue);
    }

}
