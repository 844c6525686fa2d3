package com.talnero.ads.policy;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.sdk.AdConfiguration;
import com.talnero.ads.sdk.AdSdk;

/**
 * Whether a source may load: the host's AdConfig disables ad types (from the platform switches or
 * the "ad_disable_type" list).
 */
public final class PlacementGuard {
    private PlacementGuard() {
    }

    public static boolean isBlocked(String sourceKey) {
        AdConfiguration configuration = AdSdk.getConfiguration();
        AdConfig adConfig = configuration == null ? null : configuration.getAdConfig();
        return adConfig != null && adConfig.isDisableAdType(sourceKey);
    }
}
