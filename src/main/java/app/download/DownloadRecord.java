package app.download;

import app.model.TaskInfo;

/** A promotion video's download into the cache: a row of the source_record table. */
public class DownloadRecord {
    public enum DownloadStatus {
        WAITING, PROCESSING, COMPLETED, ERROR
    }

    public String id;
    public String url;
    public String path;
    public DownloadStatus status = DownloadStatus.WAITING;
    public int retryCount;
    private long startTime;

    /** The record of the video's download (null: one the store fills in). */
    public DownloadRecord(TaskInfo info) {
        if (info != null) {
            id = String.valueOf(info.key.hashCode());
            url = info.videoUrl;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "DownloadRecord{" + url + ", " + status + ", retry " + retryCount + ", " + path + "}";
    }
}
