/*
 * Stand-in for the IronSource mediation SDK, an ad service that is not served, under the names
 * the IronSource loaders call it by; only what they call, and init, which IronSourceHelper calls.
 * Placements fill and show as adnetworks.StandInAds says: a shown ad reports that it opened and,
 * when it ends, (rewarded) its reward and its closing; a banner reports itself presented when it
 * is attached.
 */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import adnetworks.BannerView;

import com.ironsource.mediationsdk.f.b_2;

/** A banner layout. */
public class z extends FrameLayout {
    b_2 listener;

    z(Context context) {
        super(context);
    }

    public void setBannerListener(b_2 listener) {
        this.listener = listener;
    }

    void fill() {
        addView(new BannerView(getContext(), "IronSource", new Runnable() {
            @Override
            public void run() {
                listener.c();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.b();
            }
        }));
        listener.a();
    }
}
