/*
 * Helpers over an AdWrapper's underlying ad object. isJssmAdPending is true only for a JSSMAdView
 * that has not finished loading, and applySid copies the wrapper's non-empty "sid" extra onto that
 * object.
 */
package com.talnero.ads.ad;

import android.text.TextUtils;

import com.talnero.ads.banner.BannerAdView;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.interstitial.InterstitialAd;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.views.JSSMAdView;

import mediation.adapters.wrapper.BannerWrapper;
import mediation.adapters.wrapper.InterstitialWrapper;

public class AdSidUtils {

    public static boolean isJssmAdPending(AdWrapper adWrapper){
        Object o = adWrapper.getAd();
        if (o instanceof JSSMAdView) {
            JSSMAdView adView = (JSSMAdView) o;
            return !adView.isLoaded();
        }
        return false;
    }

    public static void applySid(AdWrapper adWrapper) {
        try {
            String sid = adWrapper.getStringExtra("sid");
            if (TextUtils.isEmpty(sid))
                return;

            Object o = adWrapper.getAd();
            // The banner and interstitial holders are unwrapped before setSid is called. Other ad
            // types are left untouched, and a failed cast or any other exception is swallowed.
            if (o instanceof NativeAd2)
                ((NativeAd2) o).setSid(sid);
            else if (o instanceof JSSMAdView)
                ((JSSMAdView) o).setSid(sid);
            else if (o instanceof BannerWrapper.Holder) {
                ((BannerAdView) ((BannerWrapper.Holder) o).getAd()).setSid(sid);

            } else if (o instanceof InterstitialWrapper.Holder) {
                ((InterstitialAd) ((InterstitialWrapper.Holder) o).getAd()).setSid(sid);
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
