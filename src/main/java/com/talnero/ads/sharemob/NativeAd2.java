package com.talnero.ads.sharemob;

import com.talnero.ads.sharemob.data.AdItem;

import java.util.List;

/** A sharemob ad to show: its data and the media its views show. */
public class NativeAd2 {
    private final AdItem adItem;

    public NativeAd2(AdItem adItem) {
        this.adItem = adItem;
    }

    public AdItem getAdshonorData() {
        return adItem;
    }

    public int getCreativeType() {
        return adItem.getCreativeData().getType();
    }

    public String getVideoUrl() {
        return adItem.getCreativeData().getVideoUrl();
    }

    public String getPosterUrl() {
        return adItem.getCreativeData().getPosterUrl();
    }

    public String getImageUrl() {
        return adItem.getCreativeData().getImageUrl();
    }

    public int getImageWidth() {
        return adItem.getCreativeData().getImageWidth();
    }

    public int getImageHeight() {
        return adItem.getCreativeData().getImageHeight();
    }

    public int getAnimationStyle() {
        return adItem.getCreativeData().getAnimationStyle();
    }

    public List<String> getAnimationImages() {
        return adItem.getCreativeData().getAnimationImages();
    }
}
