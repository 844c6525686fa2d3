/*
 * Stand-in for the Fyber (Inneractive) ads SDK, which is not served: only what the Fyber loaders
 * call. Spots fill and show as adnetworks.StandInAds says; a shown ad reports its impression at
 * once and, when it ends, (rewarded) its completion and its dismissal. A banner view reports its
 * impression when it is attached.
 */
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.widget.FrameLayout;

import adnetworks.BannerView;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    /** Puts the spot's banner into the container. */
    public void bindView(FrameLayout container) {
        container.addView(new BannerView(container.getContext(), "Fyber", new Runnable() {
            @Override
            public void run() {
                eventsListener.onAdImpression(spot);
            }
        }, new Runnable() {
            @Override
            public void run() {
                eventsListener.onAdClicked(spot);
            }
        }));
    }
}
