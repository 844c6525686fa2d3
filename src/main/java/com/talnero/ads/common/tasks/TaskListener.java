package com.talnero.ads.common.tasks;

/** Hears a TaskScheduler's tasks. */
public interface TaskListener {
    /** False skips the task. */
    boolean onPrepare(Task task);

    void onProgress(Task task, long completedSize, long totalSize);

    /** progress: the percent done. */
    void onCompleted(Task task, int progress);

    /** True runs the failed task again. */
    boolean onError(Task task, Exception e);
}
