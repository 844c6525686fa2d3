/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. Spots fill and show as adnetworks.StandInAds says; a shown ad reports its impression at
 * once and, when it ends, (rewarded) its completion and its dismissal. A banner view reports its
 * impression when it is attached.
 */
package com.fyber.inneractive.sdk.external;

import adnetworks.StandInAds;

import java.util.UUID;

public class InneractiveAdSpot {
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

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                InneractiveErrorCode error = destroyed ? InneractiveErrorCode.SPOT_DESTROYED
                        : !InneractiveAdManager.wasInitialized() ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                        : StandInAds.isNoFill(request.getSpotId()) ? InneractiveErrorCode.NO_FILL
                        : null;
                ready = error == null;
                if (ready) {
                    requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                } else {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, error);
                }
            }
        }, StandInAds.FILL_DELAY_MS);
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
