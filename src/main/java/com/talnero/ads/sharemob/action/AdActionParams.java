package com.talnero.ads.sharemob.action;

import com.talnero.ads.sharemob.AdshonorPlacement;

/** One click on an ad: the ad, its urls and action type, and where and how it was clicked. */
public class AdActionParams {
    public final AdshonorPlacement placement;
    /** The ad's deep link (the deep-link action resolves it); may be empty. */
    public final String srcUrl;
    /** The url the ad's own action acts on: its landing url. */
    public final String targetUrl;
    public final int actionType;
    public int clickX;
    public int clickY;
    public String clickSource;
    public int clickType;
    public boolean directEnabled;
    public boolean reportVideo;
    public int sourceType;

    public AdActionParams(AdshonorPlacement placement, String srcUrl, String targetUrl, int actionType) {
        this.placement = placement;
        this.srcUrl = srcUrl;
        this.targetUrl = targetUrl;
        this.actionType = actionType;
    }
}
