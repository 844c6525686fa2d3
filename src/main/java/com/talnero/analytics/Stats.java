package com.talnero.analytics;

import android.content.Context;

import com.talnero.analytics.collector.BaseAnalyticsCollector;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's one door for stats: hands every event and app state change to the registered
 * collectors.
 */
public final class Stats {
    private static final List<BaseAnalyticsCollector> collectors = new CopyOnWriteArrayList<>();

    private Stats() {
    }

    public static void addCollector(BaseAnalyticsCollector collector) {
        collectors.add(collector);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        for (BaseAnalyticsCollector collector : collectors) {
            collector.onEvent(context, eventId, params);
        }
    }

    /** The event goes only to the collectors of the given class. */
    public static void onSpecialEvent(Context context, Class<?> collectorClass, String eventId, HashMap<String, String> params) {
        for (BaseAnalyticsCollector collector : collectors) {
            if (collectorClass.isInstance(collector)) {
                collector.onEvent(context, eventId, params);
            }
        }
    }

    public static void onResume(Context context) {
        for (BaseAnalyticsCollector collector : collectors) {
            collector.onResume(context);
        }
    }

    public static void onPause(Context context) {
        for (BaseAnalyticsCollector collector : collectors) {
            collector.onPause(context);
        }
    }

    public static void onAppBackend() {
        for (BaseAnalyticsCollector collector : collectors) {
            collector.onAppBackend();
        }
    }

    /**
     * Uploads what the collector of the given class keeps, on the calling thread. False when no
     * such collector is registered or it had nothing to send.
     */
    public static boolean syncDispatch(Context context, Class<?> collectorClass, String dataType) {
        for (BaseAnalyticsCollector collector : collectors) {
            if (collectorClass.isInstance(collector)) {
                return collector.syncDispatch(context, dataType);
            }
        }
        return false;
    }
}
