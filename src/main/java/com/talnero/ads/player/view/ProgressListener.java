/*
 * Callback that receives a single integer progress value.
 */
package com.talnero.ads.player.view;

public interface ProgressListener {
    void onProgress(int progress);
}
