package com.talnero.ads.config;

import java.util.Map;

/**
 * What a shown ad reports: its impression, clicks, and the extra events (2 interstitial closed,
 * 3 rewarded closed, 4 reward earned).
 */
public interface AdEventListener {
    void onAdImpression(String tag, AdWrapper adWrapper);

    void onAdClicked(String tag, AdWrapper adWrapper);

    void onAdExtraEvent(int event, String tag, AdWrapper adWrapper, Map<String, Object> extras);
}
