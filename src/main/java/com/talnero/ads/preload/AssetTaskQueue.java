package com.talnero.ads.preload;

import com.talnero.ads.common.tasks.Task;

import java.util.concurrent.LinkedBlockingQueue;

/** The asset downloads waiting or running, at most capacity of them. */
public class AssetTaskQueue extends LinkedBlockingQueue<Task> {

    public AssetTaskQueue(int capacity) {
        super(capacity);
    }

    /** The queued task of this id (an AssetTask's url), or null. */
    public Task findTask(String id) {
        for (Task task : this) {
            if (id.equals(task.getId())) {
                return task;
            }
        }
        return null;
    }
}
