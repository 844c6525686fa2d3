/*
 * Stand-in for Facebook Audience Network, an ad service that is not served: only what the
 * Audience Network loaders and FacebookHelper call. Ads fill and show as adnetworks.StandInAds
 * says; a shown rewarded video logs its impression and, when it ends, completes and closes; a
 * banner logs its impression when it is attached.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adnetworks.BannerView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AudienceNetworkAds.load(placementId, this, listener, new Runnable() {
            @Override
            public void run() {
                addView(new BannerView(getContext(), "Audience Network", new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoggingImpression(AdView.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked(AdView.this);
                    }
                }));
            }
        });
    }
}
