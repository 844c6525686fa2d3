package com.talnero.ads.common.tasks;

/** Does a TaskScheduler's tasks; a thrown exception fails the task. */
public interface TaskExecutor {
    void onExecute(Task task) throws Exception;
}
