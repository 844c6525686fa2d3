/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. A spot fills on the main thread after FILL_DELAY_MS unless its spot id is listed in the
 * system property NO_FILL_PROPERTY; a shown ad reports its impression at once and, after
 * SHOW_MILLIS, (rewarded) its completion and its dismissal.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

public class InneractiveAdSpot {
    public static final long FILL_DELAY_MS = 200;
    private final String localUniqueId = UUID.randomUUID().toString();
    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String noFill = System.getProperty(InneractiveAdSpotManager.NO_FILL_PROPERTY, "");
                InneractiveErrorCode error = destroyed ? InneractiveErrorCode.SPOT_DESTROYED
                        : !InneractiveAdManager.wasInitialized() ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                        : Arrays.asList(noFill.split(",")).contains(request.getSpotId()) ? InneractiveErrorCode.NO_FILL
                        : null;
                ready = error == null;
                if (ready) {
                    requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                } else {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, error);
                }
            }
        }, FILL_DELAY_MS);
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    public String getLocalUniqueId() {
        return localUniqueId;
    }
}
