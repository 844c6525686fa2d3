package com.talnero.ads.download;

/** Callbacks of a download's work beside the DownloadListener. */
public final class DownloadCallbacks {
    private DownloadCallbacks() {
    }

    /** The end a download url leads to: stateCode 0 followed, 1 not followable, -1 the app is there already. */
    public interface FinalUrlListener {
        void onResult(int stateCode, String finalUrl);
    }
}
