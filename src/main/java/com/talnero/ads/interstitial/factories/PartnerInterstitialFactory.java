package com.talnero.ads.interstitial.factories;

/** The partner ads' interstitials: shown as the SDK's own ones. */
public class PartnerInterstitialFactory extends AdshonorInterstitialFactory {
}
