/*
 * Periodically flushes queued analytics events in the background. A lazily created singleton owns
 * a java.util.Timer that fires 2 s after start() and then every 20 s. Each run asks the tracker to
 * dispatch stored events under the reason "background", but only when the event store is not
 * empty. start() calls stop() first, so calling it again replaces the schedule instead of adding a
 * second one.
 */
package com.talnero.common.monitor;

import com.talnero.beyla.BeylaTracker;
import com.talnero.beyla.store.EventStore;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundTaskManager {
    private static String tag = "Back_TaskManager";
    private Timer timer;
    private TimerTask timerTask;

    private int initialDelay = 2000;
    private int period = 20000;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile BackgroundTaskManager instance;

    private BackgroundTaskManager() {

    }

    public static BackgroundTaskManager getInstance() {
        if(instance == null) {
            synchronized (BackgroundTaskManager.class) {
                if(instance == null) {
                    instance = new BackgroundTaskManager();
                }
            }
        }
        return instance;
    }

    private void reportBackground() {
        if (EventStore.getInstance().getEventCount()==0) {
            return;
        }
        BeylaTracker.getInstance().dispatchEvents("background");
    }

    public void start() {
        stop();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Catches failures because an exception escaping run would end the Timer thread
                // and with it the schedule.
                try {
                    reportBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A fresh Timer is made on each start, because a cancelled Timer cannot accept new tasks.
        timer = new Timer();
        timer.schedule(timerTask, initialDelay, period);
    }

    public void stop() {
        if(timer==null&& timerTask==null){
            return ;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
