package com.talnero.ads.store;

import android.content.Context;

import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.sdk.AdConfiguration;
import com.talnero.ads.sdk.AdSdk;

/**
 * The ad SDK's config values, read from the host's cloud config handed over at AdSdk.init. Before
 * init every getter returns its default and hasKey is false.
 */
public final class AdConfigStore {
    private AdConfigStore() {
    }

    private static CloudConfig.Provider provider() {
        AdConfiguration configuration = AdSdk.getConfiguration();
        return configuration == null ? null : configuration.getCloudConfig();
    }

    public static boolean hasKey(Context context, String key) {
        CloudConfig.Provider provider = provider();
        return provider != null && provider.hasConfig(context, key);
    }

    /** "" when the key is missing. */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        CloudConfig.Provider provider = provider();
        return provider == null ? defValue : provider.getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        CloudConfig.Provider provider = provider();
        return provider == null ? defValue : provider.getBoolean(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        CloudConfig.Provider provider = provider();
        return provider == null ? defValue : provider.getInt(context, key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        CloudConfig.Provider provider = provider();
        return provider == null ? defValue : provider.getLong(context, key, defValue);
    }
}
