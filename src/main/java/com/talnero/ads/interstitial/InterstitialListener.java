package com.talnero.ads.interstitial;

import com.talnero.ads.sharemob.AdErrorCodes;

/** What an interstitial house ad's screen tells its loader. */
public interface InterstitialListener {
    void onAdFailed(AdErrorCodes error);

    void onAdShown();

    void onAdDismissed();

    void onAdClicked();
}
