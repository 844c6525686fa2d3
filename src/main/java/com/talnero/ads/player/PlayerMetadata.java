package com.talnero.ads.player;

/** The result of caching a video. */
public interface PlayerMetadata {
    void onLoadSuccess(long elapsedMs);

    void onLoadFailed();
}
