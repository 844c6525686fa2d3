package com.talnero.ads.api;

import com.talnero.ads.config.AdError2;

public interface AdLoadListener {
    void onAdLoaded(String unitId, AdWrapper ad);

    void onAdError(String unitId, AdError2 error);
}
