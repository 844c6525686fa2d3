/*
 * Callback interface for a placement's load, load-with-error-code, shown and closed events.
 */
package com.talnero.ads.sharemob;

public interface AdEventListener {
    void onAdLoaded(AdshonorPlacement placement);

    void onAdLoadedWithConfig(AdshonorPlacement placement, AdErrorCodes error);

    void onAdShown(AdshonorPlacement placement);

    void onAdClosed(AdshonorPlacement placement);
}
