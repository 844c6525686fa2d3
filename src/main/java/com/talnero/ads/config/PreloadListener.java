package com.talnero.ads.config;

import java.util.List;

/**
 * The result of a preload, whose wrappers go to the cache: only its error is of interest.
 */
public abstract class PreloadListener implements AdGroupLoadListener {
    @Override
    public void onAdLoaded(String groupId, List<AdWrapper> adWrappers) {
    }
}
