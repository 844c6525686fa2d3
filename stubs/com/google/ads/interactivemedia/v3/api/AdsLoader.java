/*
 * Stand-in for the IMA SDK (interactive media ads), an ad service that is not served: only what
 * ImaAdView calls. A request with an http(s) ad tag loads an ad of AD_MILLIS; the ad reports
 * LOADED on init, and once started CONTENT_PAUSE_REQUESTED, STARTED, AD_BUFFERING and an
 * AD_PROGRESS every PROGRESS_MILLIS while it plays; pause and resume stop and restart it, and at
 * its end it reports CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. Any other tag is an error.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String tag = request.adTagUrl;
                if (tag != null && (tag.startsWith("http://") || tag.startsWith("https://"))) {
                    AdsManager manager = new AdsManager();
                    for (AdsLoadedListener listener : loadedListeners) {
                        listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
                    }
                } else {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(new AdErrorEvent(new AdError(1005, "bad ad tag: " + tag)));
                    }
                }
            }
        });
    }
}
