/*
 * Stand-in for the IronSource mediation SDK, an ad service that is not served, under the names
 * the IronSource loaders call it by; only what they call, and init, which IronSourceHelper calls.
 * Placements fill and show as adnetworks.StandInAds says: a shown ad reports that it opened and,
 * when it ends, (rewarded) its reward and its closing; a banner reports itself presented when it
 * is attached.
 */
package com.ironsource.mediationsdk;

import android.content.Context;

import adnetworks.StandInAds;

import com.ironsource.mediationsdk.d.b_2;
import com.ironsource.mediationsdk.f.i;
import com.ironsource.mediationsdk.f.j;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static String appKey;
    private static i interstitialListener;
    private static j rewardedListener;
    private static final Set<String> READY_INTERSTITIALS = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> READY_REWARDED = Collections.synchronizedSet(new HashSet<String>());

    private IronSource() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    /** Sets the interstitial listener. */
    public static void a(i listener) {
        interstitialListener = listener;
    }

    /** Sets the rewarded video listener. */
    public static void a(j listener) {
        rewardedListener = listener;
    }

    /** Loads an interstitial. */
    public static void o(final String placementId) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                b_2 error = errorFor(placementId);
                if (error == null) {
                    READY_INTERSTITIALS.add(placementId);
                    interstitialListener.a(placementId);
                } else {
                    interstitialListener.a(placementId, error);
                }
            }
        }, StandInAds.FILL_DELAY_MS);
    }

    /** Shows an interstitial. */
    public static void p(final String placementId) {
        if (!READY_INTERSTITIALS.remove(placementId)) {
            interstitialListener.b(placementId, new b_2(b_2.SHOW_FAILED, "no interstitial ready"));
            return;
        }
        interstitialListener.b(placementId);
        StandInAds.show(new Runnable() {
            @Override
            public void run() {
                interstitialListener.d(placementId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                interstitialListener.c(placementId);
            }
        });
    }

    /** Whether an interstitial is ready. */
    public static boolean q(String placementId) {
        return READY_INTERSTITIALS.contains(placementId);
    }

    /** Loads a rewarded video. */
    public static void j(final String placementId) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                b_2 error = errorFor(placementId);
                if (error == null) {
                    READY_REWARDED.add(placementId);
                    rewardedListener.a(placementId);
                } else {
                    rewardedListener.a(placementId, error);
                }
            }
        }, StandInAds.FILL_DELAY_MS);
    }

    /** Shows a rewarded video. */
    public static void k(final String placementId) {
        if (!READY_REWARDED.remove(placementId)) {
            rewardedListener.b(placementId, new b_2(b_2.SHOW_FAILED, "no rewarded video ready"));
            return;
        }
        rewardedListener.b(placementId);
        StandInAds.show(new Runnable() {
            @Override
            public void run() {
                rewardedListener.d(placementId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                rewardedListener.e(placementId);
                rewardedListener.c(placementId);
            }
        });
    }

    /** Whether a rewarded video is ready. */
    public static boolean l(String placementId) {
        return READY_REWARDED.contains(placementId);
    }

    /** Creates a banner layout. */
    public static z a(Context context, t size) {
        return new z(context);
    }

    /** Loads a banner into the layout. */
    public static void a(final z layout, final String placementId) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                b_2 error = errorFor(placementId);
                if (error == null) {
                    layout.fill();
                } else {
                    layout.listener.a(error);
                }
            }
        }, StandInAds.FILL_DELAY_MS);
    }

    private static b_2 errorFor(String placementId) {
        return appKey == null ? new b_2(b_2.NOT_INITIALIZED, "init first")
                : StandInAds.isNoFill(placementId) ? new b_2(b_2.NO_FILL, "no fill") : null;
    }
}
