package com.talnero.ads.interstitial.factories;

/** The third-party ads' interstitials: shown as the SDK's own ones. */
public class ThirdPartyInterstitialFactory extends AdshonorInterstitialFactory {
}
