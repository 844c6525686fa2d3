/*
 * Loads an ad's image and video and reports one outcome through a LoadCallback, using one of three
 * configured strategies. Strategy A loads the image and preloads the video in parallel; after a
 * wait it falls back to the image result if the video has not succeeded. B loads only the image. C
 * preloads the video and loads the image only when the wait expires or the video fails early. The
 * timer task, video callbacks and image listener coordinate through the volatile fields and the
 * synchronized helpers at the bottom, and no field is ever reset after a start call.
 */
package com.talnero.ads.sharemob.download;

import com.talnero.ads.ad.AdImageLoader;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.player.PlayerConfig;
import com.talnero.ads.player.PlayerMetadata;
import com.talnero.ads.sharemob.AdConfig;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.stats.AdStatsReporter;

public class FlashAdStrategy {

    private volatile int videoState = 0;   // 0-start; 1-success; 2-failed
    private volatile int imageState = 0;   // 0-start; 1-success; 2-failed
    private volatile boolean waitExpired = false;
    // Guarded by the instance lock: set when a video failure before the wait has reported the image.
    private boolean imageReported = false;
    /**
     * Read once when the instance is created, with 1500 passed as the default, so a change in
     * config only affects instances created afterwards.
     */
    private volatile int waitTimeMs = AdConfig.getFlashWaitTime(1500);

    public void start(final NativeAd2 nativeAd, final AdItem adItem, final LoadCallback callback) {
        // "A" is passed as the default; any value other than A, B or C starts nothing, and the
        // callback is never invoked.
        String strategy = AdConfig.getFlashStrategy("A");
        if ("A".equals(strategy)) {
            Logger2.debug("FlashAdStrategy", "startStrategyA");
            startA(nativeAd, adItem, callback);
        } else if ("B".equals(strategy)) {
            Logger2.debug("FlashAdStrategy", "startStrategyB");
            startB(nativeAd, adItem, callback);
        } else if ("C".equals(strategy)) {
            Logger2.debug("FlashAdStrategy", "startStrategyC");
            startC(nativeAd, adItem, callback);
        }
    }

    private void startA(final NativeAd2 nativeAd, final AdItem adItem, final LoadCallback callback) {
        // Runs after waitTimeMs and marks the wait as over. For example, with a 1500 ms wait and a
        // video that succeeded at 800 ms, expireWait returns false and nothing more is reported
        // here.
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                // Acts unless the video has succeeded or its failure has already reported the image.
                if (expireWait()) {
                    // If the image is still loading (state 0), nothing happens here; the image
                    // listener reports later because waitExpired is now true.
                    if (imageState == 1) {
                        Logger2.debug("FlashAdStrategy", "check time, image load success");
                        callback.onSuccess();
                    } else if (imageState == 2) {
                        Logger2.debug("FlashAdStrategy", "check time, image load error");
                        callback.onFailure();
                    }
                }
            }
        }, waitTimeMs);

        // The video preload runs on a background task while the image load below starts at once,
        // so both load during the wait.
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("FlashAdStrategy", "startStrategyA###start load video");
                AdHelper.preloadVideo(adItem, new PlayerMetadata() {
                    @Override
                    public void onLoadSuccess(long duration) {
                        // succeedVideo records the success and checks the wait in one locked step
                        // against expireWait, so the timer and this callback cannot both act on a
                        // video success. A video that arrives after the wait is only counted in
                        // stats.
                        if (succeedVideo()) {
                            Logger2.debug("FlashAdStrategy", "video load success before wait time");
                            callback.onSuccess();
                        } else {
                            Logger2.debug("FlashAdStrategy", "video load success after wait time");
                        }
                        AdStatsReporter.reportVideoLoad(adItem.getPlacementId(), adItem.getAdId(),
                                adItem.getCreativeData().getVideoUrl(), "startload", duration, "success",
                                "nativeAd", PlayerConfig.isEnabled(true) ? "true" : "false");
                    }

                    @Override
                    public void onLoadFailed() {
                        // Captured under the lock, so the state used here is the same one that
                        // decided imageReported.
                        final int seenImageState = failVideo();
                        // -1 means the wait has expired, which leaves the image result to the
                        // timer or the image listener. A seen state of 0 reports nothing here; the
                        // image listener reports once the wait expires.
                        if (seenImageState != -1) {
                            Logger2.debug("FlashAdStrategy", "video load failed before wait time");
                            if (seenImageState == 1) {
                                Logger2.debug("FlashAdStrategy", "video load failed before wait time, image load success");
                                callback.onSuccess();
                            } else if (seenImageState == 2) {
                                Logger2.debug("FlashAdStrategy", "video load failed before wait time, image load failed");
                                callback.onFailure();
                            }
                        } else {
                            Logger2.debug("FlashAdStrategy", "video load failed after wait time");
                        }
                        AdStatsReporter.reportVideoLoad(adItem.getPlacementId(), adItem.getAdId(),
                                adItem.getCreativeData().getVideoUrl(), "startload", -1, "failed",
                                "nativeAd", PlayerConfig.isEnabled(true) ? "true" : "false");
                    }
                });
            }
        });

        Logger2.debug("FlashAdStrategy", "startStrategyA###start load image");
        AdImageLoader.loadImage(nativeAd.getContext(), nativeAd.getImageUrl(), new AdImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(boolean success) {
                // A result that arrives before the wait expires only sets the state, which the
                // timer or the video failure path reads and reports.
                if (success) {
                    imageState = 1;
                    // Reports only after the wait, and only if the video has not succeeded.
                    // Example: the video fails at 500 ms, the wait ends at 1500 ms, and the image
                    // then finishes at 2000 ms and is reported here.
                    if (waitExpired && videoState != 1) {
                        Logger2.debug("FlashAdStrategy", "over time, image load success");
                        callback.onSuccess();
                    }
                } else {
                    imageState = 2;
                    if (waitExpired && videoState != 1) {
                        Logger2.debug("FlashAdStrategy", "over time, image load failed");
                        callback.onFailure();
                    }
                }
            }
        });
    }

    private void startB(final NativeAd2 nativeAd, final AdItem adItem, final LoadCallback callback) {
        Logger2.debug("FlashAdStrategy", "startStrategyB###start load image");
        // There is no wait and no video; the image result is reported directly.
        AdImageLoader.loadImage(nativeAd.getContext(), nativeAd.getImageUrl(), new AdImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(boolean success) {
                if (success) {
                    Logger2.debug("FlashAdStrategy", "image load success");
                    callback.onSuccess();
                } else {
                    Logger2.debug("FlashAdStrategy", "image load failed");
                    callback.onFailure();
                }
            }
        });
    }

    private void startC(final NativeAd2 nativeAd, final AdItem adItem, final LoadCallback callback) {
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                // The image is loaded only if the video has neither succeeded nor failed by the
                // deadline. Otherwise the video path has already reported or has started its own
                // image load.
                if (expireWaitBeforeVideo()) {
                    Logger2.debug("FlashAdStrategy", "startStrategyC###start load image");
                    AdImageLoader.loadImage(nativeAd.getContext(), nativeAd.getImageUrl(), new AdImageLoader.ImageLoadListener() {
                        @Override
                        public void onLoaded(boolean success) {
                            if (success) {
                                Logger2.debug("FlashAdStrategy", "over time, image load success");
                                callback.onSuccess();
                            } else {
                                Logger2.debug("FlashAdStrategy", "over time, image load failed");
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        }, waitTimeMs);

        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("FlashAdStrategy", "startStrategyC###start load video");
                AdHelper.preloadVideo(adItem, new PlayerMetadata() {
                    @Override
                    public void onLoadSuccess(long duration) {
                        // A video success after the timer fired produces only stats; the image
                        // load that the timer started supplies the reported outcome.
                        if (succeedVideo()) {
                            Logger2.debug("FlashAdStrategy", "video load success before wait time");
                            callback.onSuccess();
                        } else {
                            Logger2.debug("FlashAdStrategy", "video load success after wait time");
                        }
                        AdStatsReporter.reportVideoLoad(adItem.getPlacementId(), adItem.getAdId(),
                                adItem.getCreativeData().getVideoUrl(), "startload", duration, "success",
                                "nativeAd", PlayerConfig.isEnabled(true) ? "true" : "false");
                    }

                    @Override
                    public void onLoadFailed() {
                        // Before the deadline, a failed video starts the image load immediately
                        // instead of waiting for the timer. After the deadline, the timer has
                        // already started the image load.
                        if (failVideo() != -1) {
                            Logger2.debug("FlashAdStrategy", "video load failed before wait time");
                            AdImageLoader.loadImage(nativeAd.getContext(), nativeAd.getImageUrl(), new AdImageLoader.ImageLoadListener() {
                                @Override
                                public void onLoaded(boolean success) {
                                    if (success) {
                                        Logger2.debug("FlashAdStrategy", "video load failed, image load success");
                                        callback.onSuccess();
                                    } else {
                                        Logger2.debug("FlashAdStrategy", "video load failed, image load failed");
                                        callback.onFailure();
                                    }
                                }
                            });
                        } else {
                            Logger2.debug("FlashAdStrategy", "video load failed after wait time");
                        }
                        AdStatsReporter.reportVideoLoad(adItem.getPlacementId(), adItem.getAdId(),
                                adItem.getCreativeData().getVideoUrl(), "startload", -1, "failed",
                                "nativeAd", PlayerConfig.isEnabled(true) ? "true" : "false");
                    }
                });
            }
        });
    }

    /**
     * Sets the expiry flag and tells the timer whether to fall back to the image. It does not fall
     * back if the video succeeded or if an early video failure already reported the image.
     */
    private synchronized boolean expireWait() {
        waitExpired = true;
        return videoState != 1 && !imageReported;
    }

    private synchronized boolean succeedVideo() {
        videoState = 1;
        // True means the wait was still open, so the caller delivers onSuccess itself.
        return !waitExpired;
    }

    /**
     * Records a video failure. Returns the image state seen before the wait expired, or -1 after it.
     */
    private synchronized int failVideo() {
        videoState = 2;
        if (waitExpired) {
            return -1;
        }
        int state = imageState;
        // Only a known image state counts as reported. With state 0, the timer and the image
        // listener remain responsible for reporting.
        imageReported = state != 0;
        return state;
    }

    /**
     * True only while the video is unresolved (state 0), which lets startC load the image at the
     * deadline.
     */
    private synchronized boolean expireWaitBeforeVideo() {
        waitExpired = true;
        return videoState == 0;
    }

    /**
     * Called from the timer task or from load callbacks, not from the thread that called start.
     */
    public interface LoadCallback {
        void onSuccess();
        void onFailure();
    }
}
