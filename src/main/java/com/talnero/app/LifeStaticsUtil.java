/*
 * Singleton that measures app session time in whole seconds from activity lifecycle callbacks and
 * reports it as the game_apptime analytics event with a date. init first reports any duration left
 * in GameTimeStore from a previous session, then starts the session clock, stores today's date and
 * registers the callbacks. Stopping the top activity saves the elapsed seconds as a checkpoint in
 * the store. Destroying the last tracked activity instance reports the elapsed time and restarts
 * the clock. timeGap is shared between main-thread callbacks and background tasks.
 */
package com.talnero.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talnero.analytics.Stats;
import com.talnero.beyla.store.GameTimeStore;
import com.talnero.common.utils.TaskHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LifeStaticsUtil {

    /**
     * Keeps the report from firing twice once the map is empty; onActivityCreated sets it back to
     * true.
     */
    private boolean isAppAlive = true;
    private boolean isSwitchActivity = false;

    private boolean isAppExit = false;
    /**
     * Keys are simple class names joined with the instance identity, so each live activity counts.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Session start in seconds since the epoch.
     */
    private long timeStart = 0;
    /**
     * Volatile because the main thread writes it while the saveGameTime task reads it on another
     * thread.
     */
    private volatile long timeGap = 0;
    private static final String GAME_DURATION_EVENT = "game_apptime";
    /**
     * Simple class name of the most recently created or resumed activity.
     */
    private String topActivity;
    private Context context;
    private static final LifeStaticsUtil ourInstance = new LifeStaticsUtil();

    private String getFormatDate(){
        // Formats today in the default time zone and locale with the same pattern saveGameDate
        // stores.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    public static LifeStaticsUtil getInstance() {
        return ourInstance;
    }

    private LifeStaticsUtil() {
    }

    //自身应用前后台切换，以及退出
    public void init(Context context) {
        this.context = context;
        Application application = (Application) context.getApplicationContext();

        // Must come before saveGameDate, because reportGameTime reads the stored date
        // synchronously and would otherwise pair the old duration with today's date.
        reportGameTime(0);
        timeStart = System.currentTimeMillis() / 1000;
        saveGameDate();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity.getClass().getSimpleName();
                // The identity hash in the key lets two live instances of one class count
                // separately, for example "MainActivity@" followed by each instance's hash.
                map.put(topActivity + "@" + System.identityHashCode(activity), topActivity);
                isAppAlive = true;
                isSwitchActivity = false;
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

                // Because onActivityCreated already set topActivity, a newly created activity
                // resuming compares equal here.
                if (!activity.getClass().getSimpleName().equals(topActivity)) {
                    isSwitchActivity = true;
                } else {
                    isSwitchActivity = false;

                }
                topActivity = activity.getClass().getSimpleName();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Checkpoints only when the stopped activity's class is still the top one. If A
                // opens B, B's create sets the top to B, so A's later stop saves nothing.
                if (activity.getClass().getSimpleName().equals(topActivity) ) {
                    // Save the time elapsed since the session started
                    timeGap = System.currentTimeMillis() / 1000 - timeStart;
                    saveGameTime(timeGap);
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes by the same name-and-identity key built in onActivityCreated.
                map.remove(activity.getClass().getSimpleName() + "@" + System.identityHashCode(activity));
                // For example, with timeStart 1000, a last destroy at 1600 reports 600 and moves
                // timeStart to 1600.
                if (map.size() == 0 && isAppAlive) {
                    timeGap = System.currentTimeMillis() / 1000 - timeStart;
                    timeStart = System.currentTimeMillis() / 1000;
                    isAppAlive = false;
                    reportGameTime(timeGap);
                }

                if (map.size() == 0) {
                    isAppExit = true;
                }
            }

        });
    }
    /**
     * A zero time means the stored checkpoint from an earlier session should be reported; a
     * non-zero time is a live duration that is reported and then cleared.
     */
    private void reportGameTime(final long time) {
        // The stored date, and for a zero duration the stored time, are read at call time so a
        // new session's saved date is not mixed in. A zero duration clears the store here.
        final long storedTime = time == 0 ? GameTimeStore.getGameTime() : 0;
        final String storedDate = GameTimeStore.getGameDate();
        // The store is cleared synchronously only when a positive stored time exists, and the
        // values captured above are still sent.
        if (time == 0 && storedTime > 0) {
            resetReportData();
        }
        // Runs as a TaskHelper task, and its exception callback does nothing.
        TaskHelper.exec(new TaskHelper.CancellableTask() {
            @Override
            public void execute() throws Exception {
                long duration = time;
                if (duration == 0) {
                    duration = storedTime;
                }

                String date = storedDate;
                // A duration of zero or less sends no event.
                if (duration > 0) {
                    // A missing or empty stored date is replaced with today's date.
                    if (null == date || date.isEmpty()) {
                        date = getFormatDate();
                    }
                    HashMap<String, String> activityMap = new HashMap<>();
                    activityMap.put("date", date);
                    activityMap.put("duration", duration + "");
                    Stats.onEvent(context, GAME_DURATION_EVENT, activityMap);
                    Log.d("jdoe-flag", "execute(LifeStaticsUtil.java : 141) ------------------>>>>>>>>> Stats.onEvent " + date + " " + duration);
                    // Only a live report clears the store here, because the zero path cleared it
                    // before the task was queued.
                    if (time != 0) {
                        resetReportData();
                    }
                }
            }

            @Override
            public void callback(Exception exception) {

            }
        });
    }
    private void resetReportData() {
        GameTimeStore.setGameTime(0);
        GameTimeStore.setGameDate("");
    }

    private void saveGameDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date time = new Date();
        GameTimeStore.setGameDate(formatter.format(time));
    }

    private void saveGameTime(final long time) {
        // The guard skips a stale write. If save(300) is queued but timeGap reaches 500 before the
        // task runs, 300 < 500 leaves the store for the newer checkpoint.
        TaskHelper.execZForSDK(new TaskHelper.CancellableTask() {
            @Override
            public void execute() throws Exception {
                if (time < timeGap) {
                    return;
                }
                GameTimeStore.setGameTime(time);
            }

            @Override
            public void callback(Exception exception) {

            }
        });
    }


}
