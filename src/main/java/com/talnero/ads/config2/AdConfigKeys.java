/*
 * Holds two string constants that name ad config entries for lookups.
 */
package com.talnero.ads.config2;

public class AdConfigKeys {

    public static final String adControlConfigName = "ad_control_config";
    public static final String presetApsConfigName = "ad_preset_aps_config";
}
