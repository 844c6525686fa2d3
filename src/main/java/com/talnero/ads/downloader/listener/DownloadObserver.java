package com.talnero.ads.downloader.listener;

/** What a download's watcher tells of its bytes. */
public final class DownloadObserver {
    private DownloadObserver() {
    }

    public interface DownloadListener {
        void onProgress(String taskId, long loaded, long total);

        /** position: the last byte of the run now written. */
        void onSegmentDone(String taskId, long position, long total);

        void onFinished(String taskId, boolean ok);
    }
}
