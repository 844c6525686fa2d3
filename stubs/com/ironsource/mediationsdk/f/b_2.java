/*
 * Stand-in for the IronSource mediation SDK, an ad service that is not served, under the names
 * the IronSource loaders call it by; only what they call, and init, which IronSourceHelper calls.
 * Placements fill and show as adnetworks.StandInAds says: a shown ad reports that it opened and,
 * when it ends, (rewarded) its reward and its closing; a banner reports itself presented when it
 * is attached.
 */
package com.ironsource.mediationsdk.f;

/** A banner's listener: a() loaded, a(error) failed, b() clicked, c() presented, d() dismissed, e() left the app. */
public interface b_2 {
    void a();

    void a(com.ironsource.mediationsdk.d.b_2 error);

    void b();

    void c();

    void d();

    void e();
}
