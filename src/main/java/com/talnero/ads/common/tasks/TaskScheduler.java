package com.talnero.ads.common.tasks;

import com.talnero.common.settings.Logger2;

import java.util.Queue;

/**
 * Runs its queued tasks one at a time, in order, on a thread of its own that ends when the queue is
 * empty. A task stays in the queue until it is done.
 */
public class TaskScheduler {
    private final String name;
    protected Queue<Task> taskQueue;
    private TaskExecutor executor;
    private TaskListener listener;
    private Thread worker;
    private Thread stopped;

    public TaskScheduler(String name) {
        this.name = name;
    }

    public void setExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    public void setTaskQueue(Queue<Task> taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /** A task that the full queue refuses is dropped. */
    public synchronized void enqueue(Task task) {
        if (!taskQueue.offer(task)) {
            Logger2.warn(name, "queue full, dropped " + task);
            return;
        }
        if (worker == null) {
            Thread previous = stopped;
            worker = new Thread(() -> {
                awaitEnd(previous);
                runTasks();
            }, name);
            worker.start();
        }
    }

    /** The running task ends; the tasks left wait for the next enqueue. */
    public synchronized void stop() {
        if (worker != null) {
            stopped = worker;
            worker.interrupt();
            worker = null;
        }
    }

    protected void reportProgress(Task task, long totalSize, long completedSize) {
        task.setTotalSize(totalSize);
        if (listener != null) {
            listener.onProgress(task, completedSize, totalSize);
        }
    }

    private static void awaitEnd(Thread previous) {
        boolean interrupted = false;
        while (previous != null && previous.isAlive()) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized Task nextTask() {
        Task task = Thread.currentThread() == worker ? taskQueue.peek() : null;
        if (task == null && Thread.currentThread() == worker) {
            worker = null;
        }
        return task;
    }

    private void runTasks() {
        for (Task task; (task = nextTask()) != null; taskQueue.remove(task)) {
            if (listener != null && !listener.onPrepare(task)) {
                continue;
            }
            while (true) {
                try {
                    executor.onExecute(task);
                    long total = task.getTotalSize();
                    if (listener != null) {
                        listener.onCompleted(task, total > 0 ? (int) (task.getCompletedSize() * 100 / total) : 100);
                    }
                    break;
                } catch (Exception e) {
                    Logger2.warn(name, "task failed " + task + ": " + e);
                    if (listener == null || !listener.onError(task, e)) {
                        break;
                    }
                }
            }
        }
    }
}
