/*
 * Runs background work on fixed thread pools, cached pools and a background looper thread, all
 * built in the static initializer and shared across the process. Fire-and-forget NamedTask and
 * Runnable jobs are only submitted to a pool. CancellableTask jobs run execute() on a pool chosen
 * by ExecutionMode, then post a message so callback() runs on the main thread with any error
 * caught during execute(). MainThreadTask skips the pool step and goes straight to the main-thread
 * callback. Loader pools drop queued work once their queue grows past a limit, and rejected
 * submissions are logged rather than thrown.
 */
package com.talnero.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.Preconditions2;
import com.talnero.common.util.Holder;
import com.talnero.common.util.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskHelper {

    private static final String TAG = "TaskHelper";
    /**
     * Message code for the main-thread callback; obj is the Holder that wraps the CancellableTask.
     */
    private static final int MSG_TYPE_CALLBACK = 1;
    private static final int THREAD_POOL_THREADS_COUNT = 5;
    private static final int THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_PHOTO = 2;
    private static final int THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_OTHER = 2;
    private static final int THREAD_POOL_MAX_CACHE_POOL_SIZE_PHOTO = 24;
    private static final int THREAD_POOL_MAX_CACHE_POOL_SIZE_OTHER = 48;
    /**
     * Main-thread handler that delivers CancellableTask callbacks; exec, execZForSDK, cancel and
     * shutdown all use it.
     */
    private static Handler mHandler;
    /**
     * Runs SINGLE-mode tasks one at a time on one thread; mExecutorN below has five threads and
     * takes MULTIPLE tasks and plain Runnables.
     */
    private static TracingExecutor mExecutor1;
    private static TracingExecutor mExecutorN;
    private static ExecutorService mExecutorZForSDK;
    private static ExecutorService mExecutorZForUI;
    private static ExecutorService mExecutorZForSearch;
    private static ExecutorService mScheduler;
    /**
     * Loader pools that drop pending work when their queue passes a size limit.
     */
    private static BoundedExecutor mExecutorP;
    private static BoundedExecutor mExecutorG;
    private static BoundedExecutor mExecutorO;
    private static BoundedExecutor mExecutorT;
    private static TracingExecutor mExecutorA;
    private static TracingExecutor mExecutorMediaDB;
    private static TracingExecutor mExecutorCloudThumb;
    private static TracingExecutor mExecutorCloudAdThumb;
    private static ScheduledExecutorService mExecutorStatsShow;
    /**
     * Handler on a dedicated HandlerThread, returned by getBgHandler.
     */
    private static Handler mBgHandler = null;

    private TaskHelper() {
    }

    static {
        // Bound to the main looper explicitly, so callbacks reach the UI thread whichever thread
        // first loads this class.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TYPE_CALLBACK: {
                        @SuppressWarnings("unchecked")
                        Holder<CancellableTask> holder = (Holder<CancellableTask>) msg.obj;
                        CancellableTask task = holder.getValue();
                        holder.clear();
                        // A task cancelled after execute() finished but before this message is
                        // handled gets no callback.
                        if (task.isCancelled()) {
                            return;
                        }

                        try {
                            // mError is the exception execute() threw, or null on success;
                            // non-Exception throwables were wrapped in a RuntimeException before
                            // they got here.
                            task.callback(task.mError);
                        } catch (Exception e) {
                            Logger2.error(TAG, e.toString(), e);
                            if (Logger2.debugEnabled) {
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            CrashReporter.getInstance().report(Registry.getContext(), e);
                            Logger2.error(TAG, e);
                        }

                        // The executor is picked only for trace logging, so tasks from the loader
                        // modes are logged through mExecutorN here.
                        TracingExecutor executor = task.mSingleThread ? mExecutor1 : mExecutorN;
                        if (TracingExecutor.traceEnabled) {
                            executor.logAfterExecute(task.mSeqNo, task.mError);
                        }

                        break;
                    }

                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        mExecutor1 = new TracingExecutor(1);
        mExecutorN = new TracingExecutor(THREAD_POOL_THREADS_COUNT);
        // Cached pools start a thread for each concurrent task. The
        // ScheduledThreadPoolExecutor-based pools below keep a fixed thread count and queue the
        // rest.
        mExecutorZForSDK = Executors.newCachedThreadPool();
        mExecutorZForUI = Executors.newCachedThreadPool();
        mExecutorZForSearch = Executors.newCachedThreadPool();
        mScheduler = Executors.newCachedThreadPool();
        // P and G each get 2 threads and start dropping work once more than 24 tasks are queued. O
        // gets 2 threads with a limit of 48. T gets a single thread with a limit of 48.
        mExecutorP = new BoundedExecutor(THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_PHOTO, THREAD_POOL_MAX_CACHE_POOL_SIZE_PHOTO);
        mExecutorG = new BoundedExecutor(THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_PHOTO, THREAD_POOL_MAX_CACHE_POOL_SIZE_PHOTO);
        mExecutorO = new BoundedExecutor(THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_OTHER, THREAD_POOL_MAX_CACHE_POOL_SIZE_OTHER);
        mExecutorT = new BoundedExecutor(1, THREAD_POOL_MAX_CACHE_POOL_SIZE_OTHER);

        mExecutorA = new TracingExecutor(1);
        mExecutorMediaDB = new TracingExecutor(THREAD_POOL_THREADS_COUNT);
        mExecutorCloudThumb = new TracingExecutor(THREAD_POOL_THREADS_COUNT);
        mExecutorCloudAdThumb = new TracingExecutor(THREAD_POOL_THREADS_COUNT);
        mExecutorStatsShow = Executors.newSingleThreadScheduledExecutor();
        // The thread is started before getLooper(), which returns the looper only once the thread
        // is running.
        HandlerThread bgThread = new HandlerThread("TaskHelper.BgHandlerThread");
        bgThread.start();
        mBgHandler = new Handler(bgThread.getLooper());

    }

    /**
     * 清空线程池缓存队列
     */
    public static void clearTTaskQueue() {
        // Removes only tasks still waiting in the queue; a task already running continues.
        mExecutorT.clearQueue();
    }

    /**
     * 清空线程池缓存队列
     */
    public static void clearThumbTaskQueue() {
        // Covers the photo and other loader pools; mExecutorG and mExecutorT keep their queues.
        mExecutorP.clearQueue();
        mExecutorO.clearQueue();
    }

    public static void exec(NamedTask task) {
        Preconditions2.checkNotNull(task);

        try {
            // Shares the cached pool with execZForSDK; when a submission is rejected, the task is
            // dropped and only a warning is logged.
            mExecutorZForSDK.submit(task.getRunnable());  //缓存的线程池
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execForOpMediaDB(NamedTask task) {
        Preconditions2.checkNotNull(task);
        try {
            // mExecutorMediaDB is the only pool that shutdown() closes with shutdown() rather than
            // shutdownNow(), so its queued work is allowed to finish.
            mExecutorMediaDB.submit(task.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execScheduler(NamedTask task) {
        Preconditions2.checkNotNull(task);
        try {
            mScheduler.submit(task.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execStatsShow(NamedTask task, long time) {
        Preconditions2.checkNotNull(task);
        try {
            // time is a delay in milliseconds; the scheduler has one thread, so these tasks run
            // one at a time in the order they fall due.
            mExecutorStatsShow.schedule(task.getRunnable(), time, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execThumb(NamedTask task) {
        // A delay of 0 queues the task at once on the single-thread bounded pool mExecutorT.
        execThumb(task, 0);
    }

    public static void execZForAnalytics(NamedTask task) {
        Preconditions2.checkNotNull(task);
        try {
            // One thread keeps analytics tasks in submission order; any Exception from submit is
            // caught here, not only rejection.
            mExecutorA.submit(task.getRunnable());
        } catch (Exception e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execZForSDK(NamedTask task) {
        Preconditions2.checkNotNull(task);

        try {
            mExecutorZForSDK.submit(task.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execZForSearch(NamedTask task) {
        Preconditions2.checkNotNull(task);

        try {
            mExecutorZForSearch.submit(task.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static void execZForUI(NamedTask task) {
        Preconditions2.checkNotNull(task);
        try {
            mExecutorZForUI.submit(task.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static Handler getBgHandler() {
        // Set by the static initializer, so this is non-null once the class is loaded.
        return mBgHandler;
    }

    /**
     * Resets the maximum queue size of the photo loader; the thumbnail loader gets twice as much.
     */
    public static void setPhotoLoaderMaxThreadCount(int newMaxQueueSize) {
        // For example, 30 gives mExecutorP a limit of 30 and mExecutorT a limit of 60; mExecutorG
        // and mExecutorO keep their limits.
        mExecutorP.setMaxQueueSize(newMaxQueueSize);
        mExecutorT.setMaxQueueSize(newMaxQueueSize * 2);
    }

    /**
     * Shuts down the task executors and drops pending callbacks.
     */
    public static void shutdown() {
        // shutdownNow interrupts running tasks and discards queued ones. The cached pools, the
        // stats scheduler, both cloud thumbnail pools and the background thread are not stopped
        // here.
        mExecutor1.shutdownNow();
        mExecutorN.shutdownNow();
        mExecutorP.shutdownNow();
        mExecutorG.shutdownNow();
        mExecutorO.shutdownNow();
        mExecutorT.shutdownNow();
        mExecutorA.shutdownNow();
        mExecutorMediaDB.shutdown();
        // A null token removes every pending callback message, so tasks that already ran lose
        // their callbacks.
        mHandler.removeCallbacksAndMessages(null);
    }


    public static void execThumb(NamedTask task, long delay) {
        Preconditions2.checkNotNull(task);

        try {
            // seqNo 0 and a null name record no trace entry; if more than the limit are waiting,
            // the pending thumbnail due soonest is dropped first.
            mExecutorT.scheduleTask(task.getRunnable(), delay, 0, null);  // bounded-queue thread pool
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    public static CancellableTask exec(CancellableTask task) {
        // MULTIPLE mode, no start or callback delay, no trace name.
        return exec(ExecutionMode.MULTIPLE, task, 0, 0, null);
    }

    public static CancellableTask execZForSDK(CancellableTask task) {
        return execZForSDK(task, 0);
    }

    public static CancellableTask exec(ExecutionMode emode, CancellableTask task) {
        return exec(emode, task, 0, 0, null);
    }

    public static CancellableTask execZForSDK(final CancellableTask task, final long delay) {
        Preconditions2.checkNotNull(task);

        try {
            // The same holder is read by the pool job and later carried by the callback message.
            final Holder<CancellableTask> holder = new Holder<>(task);

            mExecutorZForSDK.submit(new Runnable() {
                @Override
                public void run() {
                    // The delay is a sleep on the pooled thread, which keeps that thread busy for
                    // the whole delay; an interrupt ends the sleep early and the task still runs.
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    }

                    CancellableTask theTask = holder.getValue();
                    // Checked both before and after execute(), so a cancel() at either point
                    // suppresses the callback.
                    if (theTask.isCancelled()) {
                        return;
                    }

                    try {
                        theTask.execute();
                    } catch (Exception e) {
                        theTask.mError = e;
                        Logger2.error(TAG, e.toString(), e);
                        if (Logger2.debugEnabled) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        theTask.mError = new RuntimeException(e);
                        CrashReporter.getInstance().report(Registry.getContext(), e);
                        Logger2.error(TAG, e);
                    }

                    if (theTask.isCancelled()) {
                        return;
                    }

                    Message msg = mHandler.obtainMessage(MSG_TYPE_CALLBACK, holder);
                    mHandler.sendMessage(msg);
                }
            });
            // Returns the same task, but mFuture is not set on this path, so a later cancel() only
            // sets the flag and cannot interrupt the job.
            return task;
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
            // null means the pool rejected the task; callers must check for it.
            return null;
        }
    }

    public static CancellableTask exec(ExecutionMode emode, CancellableTask task, String name) {
        return exec(emode, task, 0, 0, name);
    }

    public static CancellableTask exec(CancellableTask task, String name) {
        return exec(ExecutionMode.MULTIPLE, task, 0, 0, name);
    }

    public static CancellableTask exec(CancellableTask task, long delay) {
        return exec(ExecutionMode.MULTIPLE, task, delay, 0, null);
    }

    public static CancellableTask exec(ExecutionMode emode, CancellableTask task, long delay) {
        return exec(emode, task, delay, 0, null);
    }

    public static CancellableTask exec(CancellableTask task, long delay, String name) {
        return exec(ExecutionMode.MULTIPLE, task, delay, 0, name);
    }

    public static CancellableTask exec(ExecutionMode emode, CancellableTask task, long delay, String name) {
        return exec(emode, task, delay, 0, name);
    }

    public static CancellableTask exec(CancellableTask task, long delay, long postDelay) {
        return exec(ExecutionMode.MULTIPLE, task, delay, postDelay, null);
    }

    public static CancellableTask exec(ExecutionMode emode, CancellableTask task, long delay, long postDelay) {
        return exec(emode, task, delay, postDelay, null);
    }

    public static CancellableTask exec(ExecutionMode emode, final CancellableTask task, final long delay, final long postDelay, String name) {
        Preconditions2.checkNotNull(task);
        // A negative delay or postDelay fails the precondition check before anything is scheduled.
        Preconditions2.checkArgument(delay >= 0 && postDelay >= 0);

        final Holder<CancellableTask> holder = new Holder<>(task);
        // Set before the MainThreadTask branch too, so the callback handler picks mExecutor1 for
        // trace logging when the mode is SINGLE.
        task.mSingleThread = (emode == ExecutionMode.SINGLE);
        if (task instanceof MainThreadTask) {
            if (task.isCancelled()) {
                return task;
            }

            // On the main thread with postDelay 0, the callback runs synchronously and delay is
            // not consulted. For example, delay 100 with postDelay 0 runs the callback at once on
            // the main thread, but after 100 ms from any other thread.
            if (postDelay == 0 && (Looper.myLooper() == Looper.getMainLooper())) {
                try {
                    task.callback(null);
                } catch (Exception e) {
                    Logger2.error(TAG, e.toString(), e);
                    if (Logger2.debugEnabled) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    CrashReporter.getInstance().report(Registry.getContext(), e);
                    Logger2.error(TAG, e);
                }
                return task;
            }

            Message msg = mHandler.obtainMessage(MSG_TYPE_CALLBACK, holder);
            // Otherwise the callback waits delay + postDelay, e.g. 100 + 50 = 150 ms, and gets a
            // null error because execute() never runs.
            mHandler.sendMessageDelayed(msg, postDelay + delay);
            return task;
        }

        try {
            final TracingExecutor executor;
            // SINGLE takes priority over everything else. Each loader mode gets its own pool, and
            // any other mode, MULTIPLE included, goes to mExecutorN.
            if (task.mSingleThread) {
                executor = mExecutor1;
            } else if (emode == ExecutionMode.PLOADER) {
                executor = mExecutorP;
            } else if (emode == ExecutionMode.GLOADER) {
                executor = mExecutorG;
            } else if (emode == ExecutionMode.OLOADER) {
                executor = mExecutorO;
            } else if (emode == ExecutionMode.CLOADER) {
                executor = mExecutorCloudThumb;
            } else if (emode == ExecutionMode.ALOADER) {
                executor = mExecutorCloudAdThumb;
            } else {
                executor = mExecutorN;
            }

            // delay sets when this job starts on the pool; postDelay applies only to posting the
            // callback.
            Future<?> future = executor.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    CancellableTask theTask = holder.getValue();

                    if (TracingExecutor.traceEnabled) {
                        executor.logBeforeExecute(theTask.mSeqNo);
                    }
                    if (theTask.isCancelled()) {
                        return;
                    }

                    try {
                        theTask.execute();
                    } catch (Exception e) {
                        theTask.mError = e;
                        Logger2.error(TAG, e.toString(), e);
                        if (Logger2.debugEnabled) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        theTask.mError = new RuntimeException(e);
                        CrashReporter.getInstance().report(Registry.getContext(), e);
                        Logger2.error(TAG, e);
                    }

                    if (theTask.isCancelled()) {
                        return;
                    }

                    Message msg = mHandler.obtainMessage(MSG_TYPE_CALLBACK, holder);
                    // postDelay counts from the end of execute(), not from submission.
                    mHandler.sendMessageDelayed(msg, postDelay);
                }
            }, delay, task.mSeqNo, name);
            // Stored so that cancel() can unschedule the job or interrupt it while it runs.
            task.mFuture = future;
            return task;
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
            return null;
        }
    }

    public static void exec(Runnable runnable) {
        exec(runnable, 0);
    }

    public static void exec(Runnable runnable, long delay) {
        Preconditions2.checkNotNull(runnable);

        try {
            // A plain Runnable gets no callback and no cancellation handle.
            mExecutorN.scheduleTask(runnable, delay, 0, null);
        } catch (RejectedExecutionException e) {
            Logger2.warn(TAG, e.toString());
        }
    }

    /**
     * Selects the pool exec uses for a CancellableTask; SINGLE and MULTIPLE also decide which
     * executor logs the callback.
     */
    public static enum ExecutionMode {
        SINGLE,
        MULTIPLE,
        PLOADER,
        GLOADER,
        OLOADER,
        CLOADER, // cloud thumb
        ALOADER, // cloud ad thumb
    }

    /**
     * execute() does nothing, and exec sends these tasks straight to the main handler without
     * using a pool, so only callback() matters.
     */
    public static abstract class MainThreadTask extends CancellableTask {
        public MainThreadTask() {
        }

        public MainThreadTask(Object cookie) {
            super(cookie);
        }

        @Override
        public void execute() {
            // empty
        }
    }

    public static abstract class CancellableTask {
        /**
         * A shared counter gives each task a distinct sequence number while tracing is on;
         * otherwise mSeqNo stays 0 for every task.
         */
        private static AtomicInteger mNextSeqNo = new AtomicInteger(0);
        protected boolean mSingleThread = false;

        protected Future<?> mFuture = null;
        protected boolean mCancelled = false;
        protected Exception mError = null;

        protected Object mCookie;
        private int mSeqNo;

        public CancellableTask() {
            if (TracingExecutor.traceEnabled) {
                mSeqNo = mNextSeqNo.incrementAndGet();
            }
        }

        public CancellableTask(Object cookie) {
            mCookie = cookie;
            if (TracingExecutor.traceEnabled) {
                mSeqNo = mNextSeqNo.incrementAndGet();
            }
        }

        public abstract void execute() throws Exception;

        public abstract void callback(Exception error);

        /**
         * The flag is set first, so a job that has not yet checked it returns without executing or
         * posting a callback; mayInterruptIfRunning is passed on to Future.cancel.
         */
        public final void cancel(boolean mayInterruptIfRunning) {
            mCancelled = true;

            try {
                if (mFuture != null)
                    mFuture.cancel(mayInterruptIfRunning);
            } catch (Exception e) {
                Logger2.warn(TAG, e.toString());
            }

            mHandler.removeMessages(MSG_TYPE_CALLBACK, this);
        }

        public final boolean isCancelled() {
            return mCancelled;
        }
    }

    public static abstract class NamedTask {
        private Runnable mRunnable;
        private String mName;

        public NamedTask() {
            this("");
        }

        public NamedTask(String name) {
            mName = name;
            // Built once in the constructor and reused for every submission of this task.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mName != null) {
                        // The new name stays on the pooled thread after execute() returns because
                        // it is never restored; a null name leaves the thread name unchanged.
                        Thread.currentThread().setName(mName);
                    }
                    execute();
                }
            };
        }

        public Runnable getRunnable() {
            return mRunnable;
        }

        public abstract void execute();
    }

    /**
     * ScheduledThreadPoolExecutor with a fixed core thread count. When tracing is on, it keeps a
     * map from task sequence number to task name for before- and after-execute log lines.
     */
    private static class TracingExecutor extends ScheduledThreadPoolExecutor {
        private static boolean traceEnabled;
        private static SparseArray<String> traceNames = null;

        static {
            // The map is created only if traceEnabled is already true when the class loads; both
            // log methods require it to be non-null.
            if (traceEnabled) {
                traceNames = new SparseArray<String>();
            }
        }

        public TracingExecutor(int threads) {
            super(threads);
        }

        public Future<?> scheduleTask(Runnable r, long delay, int seqNo, String name) {
            if (traceEnabled) {
                if (name != null) {
                    traceNames.put(seqNo, name);
                }
            }
            // delay is in milliseconds; 0 makes the task eligible to run at once.
            return super.schedule(r, delay, TimeUnit.MILLISECONDS);
        }

        protected void logBeforeExecute(int seqNo) {
            if (!traceEnabled) {
                return;
            }

            Preconditions2.checkNotNull(traceNames);
            String name = traceNames.get(seqNo);
            Logger2.info(TAG, "before execute: " + name);
        }

        protected void logAfterExecute(int seqNo, Throwable e) {
            if (!traceEnabled) {
                return;
            }

            Preconditions2.checkNotNull(traceNames);
            String name = traceNames.get(seqNo);
            Logger2.info(TAG, "before execute: " + name);
            if (e != null) {
                Logger2.warn(TAG, "after execute: " + name + ", e = " + e.toString());
            } else {
                Logger2.info(TAG, "after execute: " + name);
            }
            // The entry is removed after its final log line, so the map holds only tasks still
            // waiting for their callback.
            traceNames.delete(seqNo);
        }
    }

    private static class BoundedExecutor extends TracingExecutor {
        /**
         * The constructor always replaces this default with the value passed in.
         */
        private int maxQueueSize = 100;

        public BoundedExecutor(int threads, int maxQueueSize) {
            super(threads);
            this.maxQueueSize = maxQueueSize;
        }

        @Override
        public Future<?> scheduleTask(Runnable runnable, long delay, int seqNo, String name) {
            // Once more than maxQueueSize tasks are waiting, one queued task is removed before the
            // new one is added, so the queue tops out near maxQueueSize + 1. For example, with 24,
            // the drop starts when 25 are queued. The task due soonest is removed without waiting
            // for its delay.
            if (getQueue().size() > maxQueueSize) {
                Runnable head = getQueue().peek();
                if (head != null) {
                    getQueue().remove(head);
                }
            }

            return super.scheduleTask(runnable, delay, seqNo, name);
        }

        public void clearQueue() {
            // Only pending tasks are removed; running ones are unaffected and the size limit stays
            // the same.
            getQueue().clear();
        }

        public void setMaxQueueSize(int maxQueueSize) {
            // Takes effect on the next scheduleTask call; tasks already queued are not trimmed
            // right away.
            this.maxQueueSize = maxQueueSize;
        }
    }
}
