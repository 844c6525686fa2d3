/*
 * Runs tasks on one shared fixed thread pool. The pool is created on the first execute call and
 * sized by AppEnvironment.getDownloadThreadCount(). Because execute is synchronized, concurrent
 * first calls still create only one pool.
 */
package com.talnero.ads.download.task;

import com.talnero.ads.config2.AppEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private ExecutorService executor;

    private TaskExecutor() {

    }

    public static synchronized void execute(Runnable task) {
        if (SingletonHolder.INSTANCE.executor == null) {
            SingletonHolder.INSTANCE.executor = Executors.newFixedThreadPool(AppEnvironment.getDownloadThreadCount());
        }
        SingletonHolder.INSTANCE.executor.execute(task);
    }

    private static class SingletonHolder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }

}
