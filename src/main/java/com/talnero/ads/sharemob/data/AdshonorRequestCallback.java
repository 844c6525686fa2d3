package com.talnero.ads.sharemob.data;

/** How an ad request ended, with the server's answer (or the failure). */
public interface AdshonorRequestCallback {
    void onSuccess(String adInfo);

    void onRequestFailed(String adInfo);

    void onNoAd(String adInfo);

    void onLoadError(String adInfo);
}
