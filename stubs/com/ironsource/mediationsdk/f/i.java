/*
 * Stand-in for the IronSource mediation SDK, an ad service that is not served, under the names
 * the IronSource loaders call it by; only what they call, and init, which IronSourceHelper calls.
 * Placements fill and show as adnetworks.StandInAds says: a shown ad reports that it opened and,
 * when it ends, (rewarded) its reward and its closing; a banner reports itself presented when it
 * is attached.
 */
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

/** The interstitial listener: a ready, a(error) load failed, b opened, c closed, b(error) show failed, d clicked. */
public interface i {
    void a(String placementId);

    void a(String placementId, b_2 error);

    void b(String placementId);

    void c(String placementId);

    void b(String placementId, b_2 error);

    void d(String placementId);
}
