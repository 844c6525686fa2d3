/*
 * Stand-in for the IronSource mediation SDK, an ad service that is not served, under the names
 * the IronSource loaders call it by; only what they call, and init, which IronSourceHelper calls.
 * Placements fill and show as adnetworks.StandInAds says: a shown ad reports that it opened and,
 * when it ends, (rewarded) its reward and its closing; a banner reports itself presented when it
 * is attached.
 */
package com.ironsource.mediationsdk;

/** A banner size. */
public final class t {
    /** The 320x50 banner. */
    public static final t a = new t();

    private t() {
    }
}
