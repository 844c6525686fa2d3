/*
 * Stand-in for the MoPub SDK, an ad service that is not served (and whose SDK needs its own ad
 * servers): only what the MoPub loader and MopubHelper call. Rewarded videos fill and show as
 * adnetworks.StandInAds says; a shown video starts and, when it ends, completes with a reward and
 * closes.
 */
package com.mopub.mobileads;

import adnetworks.StandInAds;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (!MoPub.isSdkInitialized()) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.WARMUP);
                } else if (StandInAds.isNoFill(adUnitId)) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                } else {
                    READY.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        }, StandInAds.FILL_DELAY_MS);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return READY.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!READY.remove(adUnitId)) {
            listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        final MoPubRewardedVideoListener shown = listener;
        shown.onRewardedVideoStarted(adUnitId);
        StandInAds.show(new Runnable() {
            @Override
            public void run() {
                shown.onRewardedVideoClicked(adUnitId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                shown.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
                shown.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
