package com.talnero.ads.video;

/**
 * The VAST player's events, named after TrackingEvents, plus its clicks and closing. Position
 * values arrive as strings (seconds), not numbers.
 */
public interface PlayerEventListener {
    void onCreativeView();

    void onStart(String second);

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

    void onFullScreen(String second);

    void onExitFullScreen(String second);

    void onExpand(String second);

    void onCollapse(String second);

    /** The ad's action was tapped at this second. */
    void onClick(String second);

    void onClosed(String second);

    void onSkip(String second);

    /** The end card (companion) shows. */
    void onCreativeCompanionView();

    void onClickCompanionView(String second);

    default void onCompanionClickTracking(String url) {
    }

    /** Receives an error type, such as "error_io". */
    default void onError(String type) {
    }
}
