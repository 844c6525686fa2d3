/*
 * Reads ad-collection settings through AdConfigStore using the context from Registry. Every getter
 * except the last two first checks that an "ad_adcs_config" key exists. When that key is absent,
 * the getter returns a fixed or caller-supplied default without reading its own key, so an
 * individual setting only takes effect once that key is present. The two interval getters skip
 * this check and read their keys directly, with defaults in milliseconds.
 */
package com.talnero.ads.config2;

import com.talnero.common.util.Registry;
import com.talnero.ads.store.AdConfigStore;

public class AdcsConfig {
    public static final String statsConfigName = "ad_stats_config";

    /**
     * With no "ad_adcs_config" key this returns true, while isAdcsEnabled returns false in the
     * same case, so the two flags default in opposite directions.
     */
    public static boolean isBeylaEnabled() {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return true;
        }
        return AdConfigStore.getBoolean(Registry.getContext(), "beyla_enable", true);
    }

    public static boolean isAdcsEnabled() {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return false;
        }
        return AdConfigStore.getBoolean(Registry.getContext(), "adcs_enable", false);
    }

    /**
     * The caller's def serves twice: once as the result when the config key is absent, and again
     * as the fallback passed to getInt.
     */
    public static int getMaxUploadEvents(int def) {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return def;
        }
        return AdConfigStore.getInt(Registry.getContext(), "max_upload_events", def);
    }

    public static int getMaxUploadTimes(int def) {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return def;
        }
        return AdConfigStore.getInt(Registry.getContext(), "max_upload_times", def);
    }

    public static int getDefUploadInterval(int def) {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return def;
        }
        return AdConfigStore.getInt(Registry.getContext(), "def_upload_interval", def);
    }

    public static int getMinUploadInterval(int def) {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return def;
        }
        return AdConfigStore.getInt(Registry.getContext(), "min_upload_interval", def);
    }

    public static int getMedUploadInterval(int def) {
        if (!AdConfigStore.hasKey(Registry.getContext(), "ad_adcs_config")) {
            return def;
        }
        return AdConfigStore.getInt(Registry.getContext(), "med_upload_interval", def);
    }
    //get record appInfo interval time
    public static long getRecordIntervalTime() {
        // The default is 12 * 60 * 60000L = 43,200,000 ms (twelve hours), computed as a long; this
        // getter does not check "ad_adcs_config".
        return AdConfigStore.getLong(Registry.getContext(), AppInfoKeys.appsRecordIntervalTimeName, 12 * 60 * 60000L);
    }
    //get upload appInfo interval time
    public static long getUploadIntervalTime() {
        // The default is 7 * 24 * 60 * 60000L = 604,800,000 ms (seven days); like the record
        // interval, it skips the "ad_adcs_config" check.
        return AdConfigStore.getLong(Registry.getContext(), AppInfoKeys.appsUploadIntervalTimeName, 7 * 24 * 60 * 60000L);
    }
}
