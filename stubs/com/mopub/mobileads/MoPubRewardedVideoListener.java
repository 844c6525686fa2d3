/*
 * Stand-in for the MoPub SDK, an ad service that is not served (and whose SDK needs its own ad
 * servers): only what the MoPub loader and MopubHelper call. Rewarded videos fill and show as
 * adnetworks.StandInAds says; a shown video starts and, when it ends, completes with a reward and
 * closes.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoStarted(String adUnitId);

    void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoClicked(String adUnitId);

    void onRewardedVideoClosed(String adUnitId);

    void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward);
}
