package com.talnero.ads.rewardedvideo;

/** What a rewarded house ad tells its loader. */
public interface RewardListener {
    void onAdShown();

    void onVideoCompleted();

    void onAdClicked();

    void onAdClosed();
}
