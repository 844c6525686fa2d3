/*
 * Receives per-URL preload events tagged with ad, creative and placement ids; onFinished's result
 * is 1 on success and 0 on failure.
 */
package com.talnero.ads.preload;

public interface PreloadCallback {

    void onProgress(String adId, String creativeId, String placementId,
                    String url, int progress, String msg);

    void onFinished(String adId, String creativeId, String placementId,
                    String url, int result, String msg);
}
