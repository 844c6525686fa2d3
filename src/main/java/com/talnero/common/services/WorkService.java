package com.talnero.common.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayDeque;

/**
 * A started service that runs the intents queued by enqueueWork one at a time on its own worker
 * thread, through onHandleWork. The worker waits up to getMaxWaitTime() for more work, unless
 * isWorkComplete() says it is done, and then stops the service.
 */
public abstract class WorkService extends Service {
    private final ArrayDeque<Intent> queue = new ArrayDeque<>();
    private Thread worker;
    private int lastStartId;

    /**
     * Starts cls with the work. The job id and the last flag belong to the job-scheduler form of
     * this call; here every work item goes through startService.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work, boolean useJobScheduler) {
        work.setComponent(new ComponentName(context, cls));
        context.startService(work);
    }

    protected abstract void onHandleWork(Intent intent);

    protected abstract boolean isWorkComplete();

    protected abstract long getMaxWaitTime();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (queue) {
            if (intent != null) {
                queue.add(intent);
            }
            lastStartId = startId;
            queue.notifyAll();
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, getClass().getSimpleName());
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void work() {
        while (true) {
            Intent next;
            synchronized (queue) {
                long deadline = System.currentTimeMillis() + getMaxWaitTime();
                while (queue.isEmpty() && !isWorkComplete() && System.currentTimeMillis() < deadline) {
                    try {
                        queue.wait(Math.max(1, deadline - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                next = queue.poll();
                if (next == null) {
                    worker = null;
                    stopSelf(lastStartId);
                    return;
                }
            }
            onHandleWork(next);
        }
    }
}
