package com.talnero.ads.sharemob;

import android.content.Context;
import android.content.Intent;

import com.talnero.ads.interstitial.factories.InterstitialActivity;
import com.talnero.ads.rewardedvideo.RewardListener;
import com.talnero.ads.rewardedvideo.factories.RewardActivity;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.common.util.Registry;

/**
 * A house ad that the ad server gave for a placement: shown full screen, as an interstitial in
 * InterstitialActivity or, with a reward listener, as a rewarded video.
 */
public abstract class ShareAd implements AdshonorPlacement {
    /** The intent extra of an ad's screen: the Registry key of the ad. */
    public static final String EXTRA_AD = "ad";

    private final AdItem adItem;
    private final String placementId;
    private final String requestId;
    private final long expiredDuration;
    private RewardListener rewardListener;

    protected ShareAd(AdItem adItem, String placementId, String requestId, long expiredDuration) {
        this.adItem = adItem;
        this.placementId = placementId;
        this.requestId = requestId;
        this.expiredDuration = expiredDuration;
    }

    public Context getContext() {
        return Registry.getContext();
    }

    @Override
    public AdItem getAdshonorData() {
        return adItem;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public String getPid() {
        return getPlacementId();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRid() {
        return getRequestId();
    }

    /** Where a tracking url's report comes from: the placement and the request. */
    public String getTrackParams() {
        return "pid=" + placementId + "&rid=" + requestId;
    }

    public RewardListener getRewardListener() {
        return rewardListener;
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public long getExpiredDuration() {
        return expiredDuration;
    }

    /** Opens the ad's screen: the rewarded one when a reward listener waits, else the interstitial. */
    @Override
    public void show() {
        Context context = Registry.getContext();
        Intent intent = new Intent(context, rewardListener != null ? RewardActivity.class : InterstitialActivity.class)
                .putExtra(EXTRA_AD, Registry.store(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void release() {
        rewardListener = null;
    }
}
