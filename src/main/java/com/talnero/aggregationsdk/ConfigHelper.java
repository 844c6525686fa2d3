/*
 * Reads values from the CloudConfigManager singleton, passing the caller's default through and
 * returning whatever the manager gives back. The isCloudKey flag only decides whether the key,
 * result and default are logged; it never changes the lookup. Logging goes straight to
 * android.util.Log, so unlike SdkLogger it is not gated by the environment.
 */
package com.talnero.aggregationsdk;

import android.util.Log;

public class ConfigHelper {
    private static final String TAG = "ConfigHelper";

    /**
     * Reports whether the key is present, not a boolean value stored under it.
     */
    public static boolean hasConfig(String key, boolean isCloudKey) {
        boolean result = com.talnero.cloudconfig.CloudConfigManager.getInstance().hasConfig(key);
        if (isCloudKey) {
            Log.d(TAG, "#hasConfig key = " + key +" hasConfig = " + result);
        }
        return result;
    }

    public static String getStringConfig(String key, String defValue, boolean isCloudKey) {
        String result = com.talnero.cloudconfig.CloudConfigManager.getInstance().getString(key, defValue);
        if (isCloudKey) {
            Log.d(TAG, "#getStringConfig key = " + key +" result = " + result + " defaultValue = " + defValue);
        }
        return result;
    }

    public static int getIntConfig(String key, int defValue, boolean isCloudKey) {
        int result = com.talnero.cloudconfig.CloudConfigManager.getInstance().getInt(key, defValue);
        if (isCloudKey) {
            Log.d(TAG, "#getIntConfig key = " + key +" result = " + result + " defaultValue = " + defValue);
        }
        return result;
    }

    public static long getLongConfig(String key, long defValue, boolean isCloudKey) {
        long result = com.talnero.cloudconfig.CloudConfigManager.getInstance().getLong(key, defValue);
        if (isCloudKey) {
            Log.d(TAG, "#getLongConfig key = " + key +" result = " + result + " defaultValue = " + defValue);
        }
        return result;
    }

    public static boolean getBooleanConfig(String key, boolean defValue, boolean isCloudKey) {
        boolean result = com.talnero.cloudconfig.CloudConfigManager.getInstance().getBoolean(key, defValue);
        if (isCloudKey) {
            Log.d(TAG, "#getBooleanConfig key = " + key +" result = " + result + " defaultValue = " + defValue);
        }
        return result;
    }
}
