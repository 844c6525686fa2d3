package com.talnero.ads.command;

import com.talnero.ads.sharemob.NativeAd2;

/** A house ad handed out for an ad slot (AdFacade.getAd), with the ad type of the slot's unit. */
public class AdResourceInfo {
    private final String adType;
    private final NativeAd2 ad;

    public AdResourceInfo(String adType, NativeAd2 ad) {
        this.adType = adType;
        this.ad = ad;
    }

    public String getAdType() {
        return adType;
    }

    public NativeAd2 getAd() {
        return ad;
    }
}
