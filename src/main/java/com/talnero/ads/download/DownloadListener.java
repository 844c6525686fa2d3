package com.talnero.ads.download;

import com.talnero.ads.entity.DownloadRecord;

/** Told of one download (DownloadRequest's listeners): its start, its progress and its result. */
public interface DownloadListener {
    /** The transfer starts (again); the record tells how much is there already. */
    void onStart(DownloadRecord record);

    default void onProgress(DownloadRecord record, long completed, long total) {
    }

    /** code: the server's HTTP status (-1: none came); detail: what went wrong, or "". */
    void onResult(boolean success, DownloadRecord record, int code, String detail);

    /** The name the listener's events go under in the log. */
    default String getStatsTag() {
        return getClass().getSimpleName();
    }
}
