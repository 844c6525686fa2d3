package com.talnero.ads.video;

/**
 * Callbacks mirror the names in TrackingEvents. Position values arrive as strings, not numbers.
 */
public interface PlayerEventListener {
    void onCreativeView();

    void onPlayerError(String msg);

    void onStart();

    void onProgress(String second);

    void onFirstQuartile(String second);

    void onMidpoint(String second);

    void onThirdQuartile(String second);

    void onComplete(String second);

    void onMute(String second);

    void onUnmute(String second);

    void onPause(String second);

    void onRewind(String second);

    void onResume(String second);

    void onFullscreen(String second);

    void onExitFullscreen(String second);

    void onExpand(String second);

    void onCollapse(String second);

    void onAcceptInvitation(String second);

    void onClose(String second);

    void onSkip(String second);

    void onCloseLinear(String second);

    /**
     * Receives an error type rather than a message, unlike onPlayerError.
     */
    void onAdError(String type);
}
