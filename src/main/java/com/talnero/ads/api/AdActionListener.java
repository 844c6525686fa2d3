package com.talnero.ads.api;

import com.talnero.ads.config.AdError2;

/**
 * What happens to an ad being shown: onAdResult comes when it closes, with whether it was watched
 * to the end.
 */
public interface AdActionListener {
    void onAdShown(String unitId, String adSourceName);

    void onAdClicked(String unitId, String adSourceName);

    void onAdFailed(String unitId, AdError2 error);

    void onAdClosed(String unitId, String adSourceName);

    void onAdResult(String unitId, String adSourceName, boolean isCompleted);
}
