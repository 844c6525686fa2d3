package com.talnero.ads.sharemob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.store.AdshonorStore;
import com.talnero.common.util.Registry;

import java.util.List;

/** A house ad of the feed or full-screen kind: its data, the media its views show, its clicks. */
public class NativeAd2 extends ShareAd {
    public NativeAd2(AdItem adItem, String requestId, long expiredDuration) {
        super(adItem, adItem.getPlacementId(), requestId, expiredDuration);
    }

    public String getAdId() {
        return getAdshonorData().getAdId();
    }

    public int getCreativeType() {
        return getAdshonorData().getCreativeData().getType();
    }

    public boolean isVideoAd() {
        return getAdshonorData().getCreativeData().isVideo();
    }

    public CharSequence getButtonText() {
        return getAdshonorData().getCreativeData().getButtonText();
    }

    public String getVideoUrl() {
        return getAdshonorData().getCreativeData().getVideoUrl();
    }

    public String getPosterUrl() {
        return getAdshonorData().getCreativeData().getPosterUrl();
    }

    public String getImageUrl() {
        return getAdshonorData().getCreativeData().getImageUrl();
    }

    public int getImageWidth() {
        return getAdshonorData().getCreativeData().getImageWidth();
    }

    public int getImageHeight() {
        return getAdshonorData().getCreativeData().getImageHeight();
    }

    public int getAnimationStyle() {
        return getAdshonorData().getCreativeData().getAnimationStyle();
    }

    public List<String> getAnimationImages() {
        return getAdshonorData().getCreativeData().getAnimationImages();
    }

    /** Counts the show, for the ranking's show counts. */
    public void reportShown() {
        AdshonorStore.recordShow(Registry.getContext(), getAdId(), getAdshonorData().getCreativeId());
    }

    /** Taps on the view are taps on the ad, when the view is in an activity. */
    public void registerView(View view) {
        if (view.getContext() instanceof Activity) {
            view.setOnClickListener(v -> handleClick((Activity) view.getContext()));
        }
    }

    /** A tap on the ad: its landing page opens. */
    public void handleClick(Activity activity) {
        handleActionClick(activity, "none", -1);
    }

    /** A tap on one of the ad's parts (subType, item): its landing page opens. */
    public void handleActionClick(Activity activity, String subType, int itemClickType) {
        String landing = getAdshonorData().getLandingUrl();
        if (!TextUtils.isEmpty(landing)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landing)));
        }
    }
}
