/*
 * Tracks how far one byte range of a task has downloaded and forwards progress, segment and finish
 * events to an optional listener. onSegmentDone moves the range's current position, and
 * isFullyDownloaded compares it with the range bounds. Progress and finish events also call
 * notifyAll on this object to wake threads waiting on its monitor. Segment and finish events pass
 * their task id to Preconditions2.checkState against the taskId field.
 */
package com.talnero.ads.download.task;

import android.text.TextUtils;

import com.talnero.common.settings.Preconditions2;
import com.talnero.ads.entity.DownloadRange;
import com.talnero.ads.downloader.listener.DownloadObserver;

public class DownloadWatcher {
    public DownloadRange range;
    public DownloadObserver.DownloadListener listener;
    public String filePath;
    public String taskId;

    public DownloadWatcher(DownloadRange range) {
        this.range = range;
    }

    public boolean isFullyDownloaded() {
        // current is the last byte reached, counted inclusively. For example, start 100, current
        // 199 and length 100 give 199 - 100 + 1 = 100, which is true.
        return range.getCurrent() - range.getStart() + 1 == range.getLength();
    }

    public void onProgress(String taskId, long loaded, long total) {
        notifyWaiters();
        if (listener != null){
            listener.onProgress(taskId, loaded, total);
        }
    }

    public void onSegmentDone(String taskId, long position, long total) {
        Preconditions2.checkState(TextUtils.equals(this.taskId, taskId));

        range.setCurrent(position);

        if (listener != null){
            listener.onSegmentDone(taskId, position, total);
        }
    }

    public void onFinished(String taskId, boolean ok) {
        Preconditions2.checkState(TextUtils.equals(this.taskId, taskId));

        notifyWaiters();

        if (listener != null){
            listener.onFinished(taskId, ok);
        }
    }

    /**
     * synchronized is required because notifyAll may only be called while holding this object's
     * monitor.
     */
    private synchronized void notifyWaiters() {
        try {
            notifyAll();
        } catch (Exception e) {
        }
    }
}
