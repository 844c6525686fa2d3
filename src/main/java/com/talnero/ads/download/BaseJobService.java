package com.talnero.ads.download;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A JobIntentService-style base: enqueued work reaches onHandleIntent one intent at a time, on a
 * thread of the service's own. Work that goes on after onHandleIntent returns (queued by it) keeps
 * the service until isAvailable() says it is done, or getTimeout() ms have passed; the service stops
 * when its last work has ended.
 */
public abstract class BaseJobService extends Service {
    private ExecutorService worker;

    /**
     * Starts the service class with the work. jobId and expedited are the JobIntentService form's;
     * the work goes to a started service here, which needs no job scheduler to run it.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work, boolean expedited) {
        work.setComponent(new ComponentName(context, cls));
        context.startService(work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(() -> {
            onHandleIntent(intent);
            long end = System.currentTimeMillis() + getTimeout();
            while (!isAvailable() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** How long the service waits for the work to end, in ms. */
    protected long getTimeout() {
        return 60 * 1000;
    }

    protected abstract void onHandleIntent(@NonNull Intent intent);

    /** Whether the service's work has ended. */
    protected boolean isAvailable() {
        return true;
    }
}
