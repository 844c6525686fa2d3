/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. Spots fill and show as adnetworks.StandInAds says; a shown ad reports its impression at
 * once and, when it ends, (rewarded) its completion and its dismissal. A banner view reports its
 * impression when it is attached.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import adnetworks.StandInAds;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    public void show(Context context) {
        if (spot == null || !spot.isReady()) {
            return;
        }
        eventsListener.onAdImpression(spot);
        StandInAds.show(new Runnable() {
            @Override
            public void run() {
                eventsListener.onAdClicked(spot);
            }
        }, new Runnable() {
            @Override
            public void run() {
                for (InneractiveFullscreenVideoContentController controller : contentControllers) {
                    controller.listener.onProgress((int) StandInAds.SHOW_MILLIS, (int) StandInAds.SHOW_MILLIS);
                    controller.listener.onCompleted();
                }
                eventsListener.onAdDismissed(spot);
            }
        });
    }
}
