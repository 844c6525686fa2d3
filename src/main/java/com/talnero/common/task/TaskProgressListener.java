/*
 * Declares progress callbacks (percent, byte counts) and boolean start and retry-on-error
 * decisions for tasks.
 */
package com.talnero.common.task;

public interface TaskProgressListener {
    void onProgress(Task task, int percent);
    void onBytes(Task task, long transfered, long total);

    boolean canStart(Task task);
    boolean shouldRetry(Task task, Exception error);
}
