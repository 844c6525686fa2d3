package com.talnero.ads.report;

import android.content.Context;

import com.talnero.ads.apkwatch.AdPageManager;
import com.talnero.ads.apkwatch.command.CommandRecord;
import com.talnero.ads.command.CommandDatabase;
import com.talnero.common.settings.Logger2;

import java.util.PriorityQueue;

/**
 * Runs the install commands' ReportTasks one at a time, highest priority first, on AdPageManager's
 * thread; a task calls finishTask() when it is done.
 */
public final class ReportScheduler {
    /** A new command; the SDK's start. */
    public static final int PORTAL_COMMAND = 1;
    public static final int PORTAL_START = 2;
    private static final PriorityQueue<ReportTask> TASKS = new PriorityQueue<>();
    private static boolean running;

    private ReportScheduler() {
    }

    /** Queues a report of each command not closed yet. */
    public static void schedule(final Context context, final int portal) {
        AdPageManager.getInstance().getExecutor().execute(() -> {
            try {
                for (CommandRecord record : CommandDatabase.getInstance(context).getUnreported()) {
                    add(new ReportTask(record, portal));
                }
            } catch (Exception e) {
                Logger2.warn("AD.ReportScheduler", "commands not read: " + e);
            }
        });
    }

    private static synchronized void add(ReportTask task) {
        TASKS.add(task);
        runNext();
    }

    public static synchronized void finishTask() {
        running = false;
        runNext();
    }

    private static void runNext() {
        if (!running && !TASKS.isEmpty()) {
            running = true;
            AdPageManager.getInstance().getExecutor().execute(TASKS.poll());
        }
    }
}
