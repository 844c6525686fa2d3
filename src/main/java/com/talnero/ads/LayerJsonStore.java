package com.talnero.ads;

import com.talnero.ads.cloud.CloudConfig;
import com.talnero.common.util.Registry;

/**
 * The layer JSON of each feed id, as found in the ad cloud config.
 */
public final class LayerJsonStore {
    private LayerJsonStore() {
    }

    /** "" when the feed id has no layer config. */
    public static String getLayerJson(String feedId) {
        return CloudConfig.getLayerConfig(feedId);
    }

    public static boolean hasLayerConfig(String feedId) {
        return CloudConfig.hasLayerConfig(Registry.getContext(), feedId);
    }
}
