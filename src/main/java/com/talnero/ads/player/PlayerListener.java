package com.talnero.ads.player;

/** Playback progress of an AdPlayerListener, on the main thread. */
public interface PlayerListener {
    void onPreparing();

    void onBuffering();

    void onPrepared();

    void onStarted();

    void onCompleted();

    void onSeekCompleted();

    void onInterrupt();

    void onError(String reason, Throwable throwable);

    default void onFirstFrameRendered() {
    }
}
