/*
 * Stand-in for the MoPub SDK, an ad service that is not served (and whose SDK needs its own ad
 * servers): only what the MoPub loader and MopubHelper call. Rewarded videos fill and show as
 * adnetworks.StandInAds says; a shown video starts and, when it ends, completes with a reward and
 * closes.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
