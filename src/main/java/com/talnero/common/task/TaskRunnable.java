/*
 * Declares a task's work step, which may throw any exception.
 */
package com.talnero.common.task;

public interface TaskRunnable {
    void execute(Task task) throws Exception;
}
