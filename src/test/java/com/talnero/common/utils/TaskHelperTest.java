package com.talnero.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskHelperTest {

    /** A task that records where it ran and what its callback got. */
    static class Probe extends TaskHelper.CancellableTask {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch executed = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final RuntimeException failure;
        Thread executeThread;
        final List<Object> callbacks = new ArrayList<>();
        boolean callbackOnMain;

        Probe(RuntimeException failure, boolean wait) {
            this.failure = failure;
            if (!wait) {
                release.countDown();
            }
        }

        @Override
        public void execute() throws Exception {
            executeThread = Thread.currentThread();
            started.countDown();
            release.await(5, TimeUnit.SECONDS);
            executed.countDown();
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        public void callback(Exception error) {
            callbackOnMain = Looper.myLooper() == Looper.getMainLooper();
            callbacks.add(error == null ? "ok" : error);
        }
    }

    private static void finish(Probe probe) throws InterruptedException {
        assertTrue(probe.executed.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsOnAPoolAndCallsBackOnTheMainThread() throws Exception {
        Probe ok = new Probe(null, false);
        RuntimeException boom = new RuntimeException("boom");
        Probe failing = new Probe(boom, false);
        TaskHelper.exec(ok);
        TaskHelper.exec(TaskHelper.ExecutionMode.SINGLE, failing);
        finish(ok);
        finish(failing);

        assertFalse(ok.executeThread == Looper.getMainLooper().getThread());
        assertTrue(ok.callbackOnMain);
        assertEquals(1, ok.callbacks.size());
        assertEquals("ok", ok.callbacks.get(0));
        assertEquals(1, failing.callbacks.size());
        assertTrue(failing.callbacks.get(0) == boom);
    }

    @Test
    public void taskCancelledWhileRunningGetsNoCallback() throws Exception {
        Probe probe = new Probe(null, true);
        TaskHelper.exec(probe);
        assertTrue(probe.started.await(5, TimeUnit.SECONDS));
        probe.cancel(false);
        probe.release.countDown();
        finish(probe);
        assertTrue(probe.callbacks.isEmpty());
    }

    @Test
    public void negativeDelayIsRefused() {
        Probe probe = new Probe(null, false);
        try {
            TaskHelper.exec(probe, -1);
        } catch (IllegalArgumentException expected) {
            assertNull(probe.executeThread);
            return;
        }
        throw new AssertionError("accepted a negative delay");
    }

    @Test
    public void fullLoaderQueueDoesNotBlockTheCaller() {
        // The photo loader holds 24 queued tasks; the 26th exec finds 25 waiting and drops one.
        try {
            for (int i = 0; i < 25; i++) {
                TaskHelper.exec(TaskHelper.ExecutionMode.PLOADER, new Probe(null, false), 3000, 0);
            }
            long start = System.nanoTime();
            TaskHelper.exec(TaskHelper.ExecutionMode.PLOADER, new Probe(null, false), 3000, 0);
            long waitedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            assertTrue("exec blocked for " + waitedMs + " ms", waitedMs < 1000);
        } finally {
            TaskHelper.clearThumbTaskQueue();
        }
    }
}
