package com.talnero.ads;

import com.talnero.ads.config.AdConfig;
import com.talnero.ads.sdk.AdConfiguration;
import com.talnero.ads.sdk.AdSdk;

/**
 * What a layer gets when the cloud config says nothing about it. Refresh, advance load and preload
 * after shown are off; the refresh duration is the host's.
 */
public final class AdDefaultPolicy {
    private static final AdDefaultPolicy INSTANCE = new AdDefaultPolicy();

    private AdDefaultPolicy() {
    }

    public static AdDefaultPolicy getInstance() {
        return INSTANCE;
    }

    /** The host AdConfig's default; 0 before AdSdk.init. */
    public long getDefaultRefreshDuration(String feedId) {
        AdConfiguration configuration = AdSdk.getConfiguration();
        AdConfig adConfig = configuration == null ? null : configuration.getAdConfig();
        return adConfig == null ? 0L : adConfig.getDefaultRefreshDuration(feedId);
    }

    public boolean isDefaultRefreshEnabled(String feedId) {
        return false;
    }

    public boolean isDefaultAdvanceEnabled(String feedId) {
        return false;
    }

    public boolean isDefaultPreloadAfterShown(String feedId) {
        return false;
    }
}
