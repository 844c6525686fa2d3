/*
 * Declares callbacks for task lookup by id, addition, removal and clearing, plus progress listener
 * registration.
 */
package com.talnero.common.task;

public interface TaskObserver {
    Task onLookup(String taskId);
    void onAdded(Task task);
    void onRemoved(Task task);
    void onClear();

    void addProgressListener(TaskProgressListener listener);
    void removeProgressListener(TaskProgressListener listener);
}
