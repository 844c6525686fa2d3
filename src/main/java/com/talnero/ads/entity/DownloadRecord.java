package com.talnero.ads.entity;

import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.download.base.ContentType;

/**
 * One download of the ad downloader: its url, the file it goes to, how far it got and how it
 * stands. SourceDownloadStore keeps it; its request (the item column) lets a paused download go on.
 */
public class DownloadRecord implements Cloneable {
    private int downloadId = -1;
    private String sourceUrl;
    private String filePath;
    private DownloadStatus status = DownloadStatus.WAITING;
    private ContentType type = ContentType.FILE;
    private DownloadRequest request;
    private long completedSize;
    private long totalSize;
    private long startTime;
    private long completeTime;
    private long expire = Long.MAX_VALUE;
    private int retry;

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public void setRequest(DownloadRequest request) {
        this.request = request;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    /** A copy of the record as it stands (the request is shared). */
    public DownloadRecord copy() {
        try {
            return (DownloadRecord) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "DownloadRecord{" + sourceUrl + ", " + status + ", " + completedSize + "/" + totalSize + ", " + filePath + "}";
    }

    /**
     * Where a download stands; the store keeps the code. The order counts: DownloadNotifier shows
     * the speed for ordinal 2 and the pause text for 1 and 5.
     */
    public enum DownloadStatus {
        WAITING(0), USER_PAUSE(3), PROCESSING(2), COMPLETED(1), ERROR(4), AUTO_PAUSE(5);

        private final int code;

        DownloadStatus(int code) {
            this.code = code;
        }

        public int toInt() {
            return code;
        }

        /** Null for a code no status has. */
        public static DownloadStatus fromInt(int code) {
            for (DownloadStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return null;
        }
    }
}
