package com.talnero.ads.config;

import java.util.List;

/**
 * The result of a load: the wrappers it filled, or the error that ended it.
 */
public interface AdGroupLoadListener {
    void onAdLoaded(String groupId, List<AdWrapper> adWrappers);

    void onAdError(String groupId, String layerId, String placement, AdError2 adError);
}
