package com.talnero.ads.common.tasks;

/** A unit of work of a TaskScheduler, known by its id, with the size done of its total. */
public class Task {
    private String id;
    private long completedSize;
    private long totalSize;
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /** Notes the time of the task's last progress. */
    public void markUpdated() {
        updateTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Task{" + id + ", " + completedSize + "/" + totalSize + ", updated " + updateTime + "}";
    }
}
